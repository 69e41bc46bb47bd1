/*
 * Shows the user's past feedback in a paged list and hosts a fragment for writing new feedback
 * with attached images. onCreate builds the views and loads the first page, and a scroll listener
 * loads later pages through requestFeedback. The loading and noMore flags stop overlapping or
 * pointless requests, while pageIndex tracks the next page to ask for. Tapping the feedback text
 * swaps FeedbackFragment into fl_container; its image-add callback opens a system picker.
 * onActivityResult then resolves the chosen URI to a file path, appends it to imageFiles and
 * pushes the list back to the fragment, and after a submit the list reloads from page one and the
 * fragment is removed.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.lorvevia.ergedd.AppContext;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.api.ApiErrorMessage;
import com.lorvevia.ergedd.api.BaseApiListener;
import com.lorvevia.ergedd.router.RouterHelper;
import com.lorvevia.ergedd.ui.base.UIBaseActivity;
import com.lorvevia.ergedd.ui.base.UIBaseFragment;
import com.lorvevia.ergedd.ui.phone.adapter.FeedbackAdapter;
import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemClickedListener;
import com.lorvevia.ergedd.ui.phone.fragment.FeedbackFragment;
import com.lorvevia.ergedd.util.Utility;
import com.lorvevia.ergedd.util.DeviceUtils;
import com.lorvevia.ergedd.util.ToastUtil;
import com.lorvevia.ergedd.view.CommonTextView;
import com.brironix.ergedd.api.Api;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@Route(path = "/home/feedback")
public class FeedbackActivity extends UIBaseActivity implements ItemClickedListener, FeedbackFragment.Listener {
    public View feedbackTextView;
    public RecyclerView recyclerView;
    public FeedbackAdapter adapter;
    public LinearLayoutManager layoutManager;
    /**
     * True while a list request is in flight; cleared in both the success and failure callbacks.
     */
    public boolean loading;
    /**
     * Set once a page comes back empty or null; only a refresh resets it.
     */
    public boolean noMore;
    public ProgressBar progressBar;
    public LinearLayout networkErrorLayout;
    public ImageView networkErrorImage;
    public CommonTextView networkErrorText;

    public FragmentManager fragmentManager;
    public FeedbackFragment feedbackFragment;
    public String pageTag = "feedback";
    /**
     * Next page to request, starting at 1; incremented after every successful response, including
     * empty ones.
     */
    public int pageIndex = 1;

    public LinearLayout permissionLayout;
    /**
     * Images chosen for the current draft; handed to the fragment through setImages and cleared
     * whenever the fragment is closed.
     */
    public List<File> imageFiles = new ArrayList<>();

    /**
     * Request code that onActivityResult matches to recognise the image picker's result.
     */
    private final static int FILE_SELECTOR_RESULT_CODE = 10002;

    public static void start(Context context) {
        Intent intent = new Intent(context, FeedbackActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ADJUST_PAN pans the window so the focused input stays visible when the keyboard opens,
        // instead of resizing the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        RouterHelper.getInstance().inject(this);

        // Large screens get a separate layout; both layouts must define every id looked up below,
        // or findViewById returns null.
        if (DeviceUtils.isLargeScreen(this)) {
            setContentView(R.layout.activity_feedback_layout_horizontal);
        } else {
            setContentView(R.layout.activity_feedback_layout);
        }

        setStatusBarAndNavigation();

        feedbackTextView = findViewById(R.id.tv_feedback);
        recyclerView = findViewById(R.id.rv_list);
        ImageView backImageView = findViewById(R.id.title_back);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        CommonTextView titleTextView = findViewById(R.id.title_text);
        titleTextView.setText(R.string.advise_and_feedback);
        // -1 is MATCH_PARENT for the width; the height is 50dp converted to pixels.
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(-1, Utility.dpToPx(50));
        setStatusMargin(params);

        permissionLayout = findViewById(R.id.permission_notification_layout);
        ((CommonTextView) findViewById(R.id.permission_notification_title)).setText(R.string.album_permission_title);
        ((CommonTextView) findViewById(R.id.permission_notification_tip)).setText(R.string.album_permission_tips);

        adapter = new FeedbackAdapter(this);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        networkErrorLayout = findViewById(R.id.img_network_error_layout);
        networkErrorImage = findViewById(R.id.img_network_error_default);
        networkErrorText = findViewById(R.id.text_network_error);
        progressBar = findViewById(R.id.pbar_network_error_loading);
        feedbackTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFeedbackFragment();
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Returning early on an empty adapter means scrolling never triggers paging before
                // the first page has arrived.
                if (adapter.getItemCount() == 0) {
                    return;
                }
                // Example: with 20 items at positions 0 to 19, a downward scroll (dy > 0) that
                // brings position 18 into view meets the threshold of 20 - 2 and starts the next
                // page.
                int lastVisibleItemPositions = layoutManager.findLastVisibleItemPosition();
                int itemCounts = layoutManager.getItemCount();
                // Load the next page when scrolling down near the end of the list
                boolean needLoad = !noMore && !loading && lastVisibleItemPositions >= (itemCounts - 2) && dy > 0;
                if (needLoad) {
                    loadFeedback(false);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        // Initial load; refresh is false, so pageIndex and noMore keep their starting values of 1
        // and false.
        loadFeedback(false);

    }

    /**
     * Dropping calls while a request is in flight stops rapid scroll events from fetching the same
     * page twice.
     */
    public final void loadFeedback(boolean refresh) {
        if (!loading) {
            requestFeedback(refresh);
        }
    }

    public final void openFeedbackFragment() {
        // getFragment reuses a fragment already registered under the class-name tag, so reopening
        // keeps that instance if the manager still holds it.
        feedbackFragment = (FeedbackFragment) getFragment(FeedbackFragment.class);
        feedbackFragment.setListener(this);
        replaceFragment(feedbackFragment);
    }

    /**
     * commitAllowingStateLoss lets the swap go ahead even after state has been saved. The fragment
     * is tagged with its class name, which onKeyDown and onBackClick later search for.
     */
    public void replaceFragment(UIBaseFragment fragment) {
        if (fragment != null) {
            fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction()
                    .replace(getContainerId(), fragment, fragment.getClass().getName())
                    .commitAllowingStateLoss();
        }
    }

    public final int getContainerId() {
        return R.id.fl_container;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to the fragment first. If the fragment doesn't consume it but is attached, it
        // is closed and the drafted images are dropped; otherwise the activity finishes. Returning
        // false keeps the base class from also handling the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (feedbackFragment != null && feedbackFragment.handleKeyDown(keyCode, event)) {
                return false;
            }
            if (fragmentManager != null && feedbackFragment != null && fragmentManager.findFragmentByTag(feedbackFragment.getClass().getName()) != null) {
                onBackClick(feedbackFragment);
                imageFiles.clear();
                return false;
            } else {
                finish();
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    public UIBaseFragment getFragment(Class clazz) {
        return getOrCreateFragment(clazz, null);
    }

    /**
     * Looks up a fragment tagged with the class name. If none exists, it builds a new one through
     * the no-argument constructor and sets bundle as its arguments. Any failure during creation
     * becomes a RuntimeException naming the class.
     */
    public UIBaseFragment getOrCreateFragment(Class clazz, Bundle bundle) {
        UIBaseFragment frag = (UIBaseFragment) getSupportFragmentManager().findFragmentByTag(clazz.getName());
        if (null == frag) {
            try {
                frag = (UIBaseFragment) Class.forName(clazz.getName()).newInstance();
                frag.setArguments(bundle);
            } catch (Exception e) {
                throw new RuntimeException("Cannot create " + clazz.getName());
            }
        }
        return frag;
    }

    @Override
    public void onImageAddClick() {
        try {
            openImagePicker();
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackClick(UIBaseFragment fragment) {
        // Clearing here means reopening the fragment starts with no attachments.
        if (imageFiles != null && !imageFiles.isEmpty()) {
            imageFiles.clear();
        }
        if (null != fragmentManager && fragmentManager.findFragmentByTag(fragment.getClass().getName()) != null) {
            try {
                // Removal targets the feedbackFragment field, while the tag check above uses the
                // argument's class name.
                fragmentManager.beginTransaction().remove(feedbackFragment).commitAllowingStateLoss();
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onFeedbackSubmitted() {
        // Refreshing resets the list to page 1 so the just-submitted item can appear; the fragment
        // is then closed.
        loadFeedback(true);
        if (feedbackFragment != null) {
            onBackClick(feedbackFragment);
        }
    }

    public final void openImagePicker() {
        try {
            Intent intentToPickFile = new Intent(Intent.ACTION_GET_CONTENT);
            intentToPickFile.setType("image/*");
            startActivityForResult(intentToPickFile, FILE_SELECTOR_RESULT_CODE);
        } catch (Exception e) {
        }
    }

    /**
     * Turns the picked URI into a file path case by case. Media documents query MediaStore by the
     * id after the colon, download documents append their numeric id to the public downloads URI,
     * and other content URIs are queried directly. File URIs use their path, and anything else
     * leaves the path null, which addPhotoFile reports with a failure toast.
     */
    public final void handleImageResult(Intent data) {
        Uri uri = data.getData();
        String imagePath = null;
        if (DocumentsContract.isDocumentUri(this, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // Example: a docId of the form type:42 yields id 42, so the selection becomes the
                // _ID column equal to 42.
                String id = docId.split(":")[1];
                String selection = MediaStore.Images.Media._ID + "=" + id;
                imagePath = queryImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                try {
                    // A non-numeric download id raises NumberFormatException, which leaves
                    // imagePath null.
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                    imagePath = queryImagePath(contentUri, null);
                } catch (NumberFormatException e) {
                }
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            imagePath = queryImagePath(uri, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            imagePath = uri.getPath();
        }
        addPhotoFile(imagePath);
    }

    /**
     * Every non-null path is appended, duplicates included, and the whole list is handed back to
     * the fragment.
     */
    public final void addPhotoFile(String path) {
        if (path != null) {
            File file = new File(path);
            imageFiles.add(file);
            if (null != feedbackFragment) {
                feedbackFragment.setImages(imageFiles);
            }
        } else {
            ToastUtil.showCenterToast(AppContext.getApplication().getString(R.string.acquire_photo_fail));
        }
    }

    /**
     * Returns the DATA column of the first row, or null when the cursor is null, has no rows or
     * lacks that column. The cursor is closed before returning whenever one was obtained.
     */
    public final String queryImagePath(Uri uri, String selection) {
        String path = null;
        Cursor cursor = getContentResolver().query(uri, null, selection, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (columnIndex >= 0) {
                    path = cursor.getString(columnIndex);
                }
            }
            cursor.close();
        }
        return path;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case FILE_SELECTOR_RESULT_CODE:
                // A cancelled pick or missing data is ignored without any message.
                if (resultCode == RESULT_OK && data != null) {
                    handleImageResult(data);
                }
                break;
        }
    }

    @Override
    public void onItemClicked(View v, Object item, int position) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Requests page pageIndex with a page size of 20. Example: after pages 1 and 2 have loaded,
     * pageIndex is 3; a refresh resets it to 1 and clears noMore before the call.
     */
    public final void requestFeedback(boolean refresh) {
        if (refresh) {
            pageIndex = 1;
            noMore = false;
        }
        loading = true;
        Api.getDeviceService().getFeedbackList(pageIndex, 20).enqueue(new BaseApiListener() {
            public void onListLoaded(List list) {
                loading = false;
                try {
                    // An empty page marks the end of the list; the empty view appears only if
                    // nothing has ever been loaded.
                    if (list == null || list.size() == 0) {
                        noMore = true;
                        if (adapter.getItemCount() == 0) {
                            showEmptyView();
                        }
                    }
                    if (list != null && list.size() > 0) {
                        // On refresh the old items are cleared before the new page replaces them.
                        // Otherwise the first page fills an empty list and later pages are
                        // appended.
                        if (refresh) {
                            adapter.clearItems();
                            showFeedbackList(list);
                        } else {
                            if (adapter.getItemCount() == 0) {
                                showFeedbackList(list);
                            } else {
                                appendFeedback(list);
                            }
                        }
                    }
                    // Also runs for an empty page, but noMore then stops further scroll-triggered
                    // requests.
                    pageIndex++;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onApiFailure(ApiErrorMessage errorMessage) {
                try {
                    loading = false;
                    ToastUtil.showCenterToast(errorMessage.getMessage());
                    // A failure on a list that already has items keeps it visible, so only the
                    // toast appears.
                    if (adapter.getItemCount() == 0) {
                        showEmptyView();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onApiSuccess(Object result) {
                // Casts the result to List and handles it in the same way as a loaded page.
                onListLoaded((List) result);
            }
        });
    }

    /**
     * Hides the list and spinner, then shows the error layout with the no-feedback text and icon;
     * the spinner's parent container is hidden too.
     */
    public final void showEmptyView() {
        recyclerView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        networkErrorLayout.setVisibility(View.VISIBLE);
        networkErrorText.setVisibility(View.VISIBLE);
        networkErrorText.setText(R.string.no_question_deal_with);
        networkErrorImage.setImageResource(R.drawable.feedback_empty_list_icon);
        ((ViewGroup) progressBar.getParent()).setVisibility(View.GONE);
    }

    /**
     * Replaces the adapter contents and switches the views back from the empty or loading state to
     * the list.
     */
    public final void showFeedbackList(List list) {
        adapter.replaceItems(list);
        recyclerView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        networkErrorLayout.setVisibility(View.GONE);
        networkErrorText.setVisibility(View.GONE);
        ((ViewGroup) progressBar.getParent()).setVisibility(View.GONE);
    }

    public final void appendFeedback(List list) {
        adapter.addItems(list);
    }
}
