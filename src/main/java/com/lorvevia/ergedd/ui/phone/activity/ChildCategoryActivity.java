/*
 * Shows a filter screen with a list of option categories above a paged grid of albums, and opens a
 * tapped album as audio or video. On start it fetches the categories, preselects the first option
 * of each, and then loads page 1 of albums filtered by that selection. Tapping an option swaps it
 * into the selection for its field and reloads from page 1, while scrolling to the bottom appends
 * the next page of 20. The scroll listener and the album callbacks share page, noMoreData,
 * albumState and refreshPending so that only one album request is in flight at a time. The show*
 * methods switch the screen between content, empty, error and progress views.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.lorvevia.ergedd.Preferences;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.api.ApiErrorMessage;
import com.lorvevia.ergedd.api.BaseApiListener;
import com.lorvevia.ergedd.data.Album;
import com.lorvevia.ergedd.data.CategoryData;
import com.lorvevia.ergedd.data.OptionData;
import com.lorvevia.ergedd.data.RequestUIState;
import com.lorvevia.ergedd.ui.base.UIBaseActivity;
import com.lorvevia.ergedd.ui.phone.adapter.CategoryAdapter;
import com.lorvevia.ergedd.ui.phone.adapter.CategoryAlbumAdapter;
import com.lorvevia.ergedd.ui.phone.adapter.listener.AlbumItemClickListener;
import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemClickListener;
import com.lorvevia.ergedd.ui.phone.player.VideoPlayerActivityV5;
import com.lorvevia.ergedd.util.DeviceUtils;
import com.lorvevia.ergedd.util.ToastUtil;
import com.lorvevia.ergedd.util.Utility;
import com.lorvevia.ergedd.view.CommonTextView;
import com.brironix.ergedd.api.Api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers the screen with ARouter under "/home/childCategory" so it can be opened by that path.
 */
@Route(path = "/home/childCategory")
public class ChildCategoryActivity extends UIBaseActivity {

    @BindView(R.id.scroll_view)
    public NestedScrollView mScrollView;
    @BindView(R.id.category_list)
    public RecyclerView categoryList;
    /**
     * Neither manager is bound from the layout; both are built in initViews, where the grid's
     * column count is fixed.
     */
    public LinearLayoutManager linearLayoutManager;
    public GridLayoutManager gridLayoutManager;
    @BindView(R.id.category_video_list)
    public RecyclerView videoList;
    @BindView(R.id.pbar_network_error_loading)
    public ProgressBar progressBar;
    @BindView(R.id.img_network_error_layout)
    public LinearLayout errorLayout;
    @BindView(R.id.img_network_error_default)
    public ImageView mErrorImageView;
    @BindView(R.id.text_network_error)
    public CommonTextView mErrorTextView;
    @BindView(R.id.title_network_error)
    public CommonTextView mErrorTitleView;
    public CategoryAdapter categoryAdapter;
    public CategoryAlbumAdapter categoryAlbumAdapter;

    public final String categoryType = "category";
    /**
     * Last album page requested. It starts at 1; the scroll listener raises it before a request
     * and a failed append lowers it back.
     */
    public int page = 1;
    /**
     * Set when a page returns fewer than 20 albums or nothing at all; it stops bottom scrolling
     * from asking for more until a refresh clears it.
     */
    public boolean noMoreData = false;

    public RequestUIState categoryState = new RequestUIState();
    public RequestUIState albumState = new RequestUIState();
    /**
     * Set when a refresh is asked for while an album request is loading; that request's callback
     * then drops its own result and starts the refresh.
     */
    private boolean refreshPending = false;

    /**
     * Options sent as album filters; each contributes its field and value to the query built by
     * buildRequestParams.
     */
    public List<OptionData> selectedOptions = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Large screens get the horizontal layout; both layouts must contain every view id bound
        // below, or binding fails.
        if (DeviceUtils.isLargeScreen(this)) {
            setContentView(R.layout.activity_cagegory_child_horizontal);
        } else {
            setContentView(R.layout.activity_cagegory_child);
        }

        // Binding must precede initViews, which uses the bound views, and initViews must precede
        // loadInitialData, whose callbacks use the adapters it creates.
        ButterKnife.bind(this);
        setFullScreen();
        initViews();
        loadInitialData();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // Preselects the first non-null option of every category.
    public final void collectFirstOptions(List<CategoryData> cdList) {
        if (selectedOptions == null) {
            selectedOptions = new ArrayList<>();
        }
        // Old selections are dropped first, so after a category reload the filters come only from
        // the new list; for example, categories [null, B with options [null, b1, b2], C with none]
        // yield [b1].
        selectedOptions.clear();
        for (int i = 0; i < cdList.size(); i++) {
            CategoryData cdata = cdList.get(i);
            if (cdata == null) {
                continue;
            }
            List<OptionData> options = cdata.getOptions();
            if (options == null || options.size() == 0) {
                continue;
            }
            for (int j = 0; j < options.size(); j++) {
                OptionData option = options.get(j);
                if (option != null) {
                    selectedOptions.add(option);
                    break;
                }
            }
        }
    }

    /**
     * Puts page and limit as strings, then each selected option's field mapped to its value; for
     * example, page 2, size 20 and [age=3] give {page=2, limit=20, age=3}. As a HashMap, a later
     * option with the same field overwrites an earlier one, and a field named page or limit would
     * overwrite those.
     */
    public final Map buildRequestParams(int page, int pageSize) {
        Map<String, String> requestParams = new HashMap<>();
        requestParams.put("page", page + "");
        requestParams.put("limit", pageSize + "");
        for (int i = 0; i < selectedOptions.size(); i++) {
            OptionData optionData = selectedOptions.get(i);
            if (optionData != null) {
                String field = optionData.getField();
                String value = optionData.getValue();
                requestParams.put(field, value);
            }
        }

        return requestParams;
    }

    /**
     * Hides the whole scroll view, categories included, and shows the error layout with whatever
     * image and text it currently holds.
     */
    public final void showErrorLayout() {
        mScrollView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The bar's parent is hidden too, so no part of the loading overlay stays on screen.
     */
    public final void hideProgress() {
        progressBar.setVisibility(View.GONE);
        ((View) progressBar.getParent()).setVisibility(View.GONE);
    }

    /**
     * Only categories are fetched here; albums follow once the categories arrive.
     */
    public final void loadInitialData() {
        showProgress();
        requestCategories();
    }

    public final void initViews() {
        // Starts with the overlay hidden; loadInitialData shows it again right after.
        hideProgress();
        ImageView back = findViewById(R.id.title_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Loads the next page once the scroll view reaches its bottom.
        mScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // No paging happens until the first page has filled the adapter.
                if (categoryAlbumAdapter.getItemCount() == 0) {
                    return;
                }
                // Fires only at the exact bottom, where scrollY equals content height minus
                // viewport height (for example 2400 - 1600 = 800). page is raised before the
                // request, and onApiFailure lowers it back.
                if (scrollY == v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight()) {
                    if (!noMoreData && !albumState.isLoading()) {
                        page++;
                        requestAlbums(false);
                    }
                }
            }
        });

        categoryAdapter = new CategoryAdapter();
        categoryAdapter.setListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, Object album, int pos, int type) {
                Utility.animateView(view);
                // The tapped item is cast to OptionData, replaces the selection for its field, and
                // the albums reload from page 1.
                addOrReplaceOption((OptionData) album);
                requestAlbums(true);
            }
        });
        linearLayoutManager = new LinearLayoutManager(this);
        categoryList.setLayoutManager(linearLayoutManager);
        categoryList.setAdapter(categoryAdapter);

        categoryAlbumAdapter = new CategoryAlbumAdapter();
        categoryAlbumAdapter.setListener(new AlbumItemClickListener() {
            @Override
            public void onAlbumClick(View view, Album album, int pos, int type) {
                // Type 2 albums open AudiosActivity with the album under "KEY_ALBUM"; every other
                // type goes to the video player.
                if (album.getType() == 2) {
                    Intent intent = new Intent(mActivity, AudiosActivity.class);
                    intent.putExtra("KEY_ALBUM", album);
                    startActivity(intent);
                } else {
                    VideoPlayerActivityV5.start3(mActivity, album);
                }
            }
        });

        boolean isChild = Preferences.getInstance(this).isMainPageShowChildMode();
        // In child mode the grid has 3 columns on large screens and 4 otherwise; in normal mode it
        // has 4 on large screens and 2 otherwise.
        int columns = (isChild ? DeviceUtils.isLargeScreen(this) ? 3 : 4 : DeviceUtils.isLargeScreen(this) ? 4 : 2);
        gridLayoutManager = new GridLayoutManager(this, columns);
        videoList.setLayoutManager(gridLayoutManager);
        videoList.setAdapter(categoryAlbumAdapter);
    }

    /**
     * true restarts from page 1 and re-enables paging. false fetches the current page and appends
     * it. Only one album request runs at a time; a refresh made while one is loading runs after it,
     * and other calls made then are dropped.
     */
    public final void requestAlbums(boolean refreshWithShowProgressBar) {
        // A refresh is deferred rather than dropped, so the latest selection is still loaded once
        // the running request ends.
        if (albumState.isLoading()) {
            if (refreshWithShowProgressBar) {
                refreshPending = true;
            }
            return;
        }

        if (!refreshWithShowProgressBar) {
            if (albumState.isLoading()) {
                return;
            }
        }

        // Marked as loading before the call is enqueued, so scrolls and taps during the request
        // hit the guard above.
        albumState.setLoading(true);
        albumState.setLoaded(false);
        if (refreshWithShowProgressBar) {
            // A refresh resets paging, so the query asks for page 1 and bottom scrolling is
            // allowed again.
            page = 1;
            noMoreData = false;
        }

        // Pages of 20; handleList checks the same 20 to detect the last page.
        Api.getVideoService().filterAlbums(buildRequestParams(page, 20)).enqueue(new BaseApiListener<List<Album>>() {

            @Override
            public void onApiSuccess(List<Album> albums) {
                handleList(albums);
            }

            public void handleList(List<Album> albums) {
                hideProgress();
                albumState.setLoading(false);
                // A refresh waiting behind this request wins, and this response is discarded
                // because it was built from the old selection.
                if (refreshPending) {
                    refreshPending = false;
                    requestAlbums(true);
                    return;
                }

                // An empty result shows the empty state on a refresh, or on an append when no
                // albums are shown yet.
                if ((albums == null || albums.size() == 0) && ((!refreshWithShowProgressBar &&
                        categoryAlbumAdapter.getItemCount() == 0) || refreshWithShowProgressBar)) {
                    noMoreData = true;
                    showEmptyState();
                    return;
                }
                // A short page marks the end; for example, 7 albums on page 3 stop further loads,
                // while a full page of 20 leaves paging open.
                if (albums == null || albums.size() < 20) {
                    noMoreData = true;
                }
                // An empty append on a filled grid leaves the current items alone; noMoreData was
                // already set above.
                if (albums == null || albums.isEmpty()) {
                    return;
                }
                albumState.setLoaded(true);

                // Items are replaced on a refresh or when the grid is empty, so results from a new
                // filter never mix with old ones.
                if (refreshWithShowProgressBar || categoryAlbumAdapter.getItemCount() == 0) {
                    categoryAlbumAdapter.replaceItems(albums);
                } else {
                    categoryAlbumAdapter.appendItems(albums);
                }
                showContent();
            }

            @Override
            public void onApiFailure(ApiErrorMessage errorMessage) {
                albumState.setLoading(false);
                hideProgress();
                // Undoes the scroll listener's page++ so that the next bottom scroll asks for the
                // same page again.
                if (!refreshWithShowProgressBar) {
                    page--;
                }
                if (refreshPending) {
                    refreshPending = false;
                    requestAlbums(true);
                    return;
                }
                try {
                    ToastUtil.showCenterToast(errorMessage.getMessage());
                    // The error layout replaces the screen only when no albums are shown;
                    // otherwise the toast alone reports the failure and the loaded items stay.
                    if (categoryAlbumAdapter.getItemCount() == 0) {
                        showErrorLayout();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public final void requestCategories() {
        // Only one category request runs at a time; calls made while it loads are dropped.
        if (categoryState.isLoading()) {
            return;
        }

        categoryState.setLoading(true);
        categoryState.setLoaded(false);
        Api.getVideoService().getFilterOptions().enqueue(new BaseApiListener<List<CategoryData>>() {

            @Override
            public void onApiSuccess(List<CategoryData> cdList) {
                handleList(cdList);
            }

            public void handleList(List<CategoryData> cdList) {
                // Progress is hidden here, before the album refresh below starts.
                hideProgress();
                categoryState.setLoading(false);

                // With no categories and no albums the empty message is shown; if albums are
                // already shown, an empty reply keeps the current screen.
                if ((cdList == null || cdList.size() == 0) && categoryAlbumAdapter.getItemCount() == 0) {
                    showEmptyError();
                    return;
                }
                if (cdList == null || cdList.isEmpty()) {
                    return;
                }
                categoryState.setLoaded(true);

                categoryAdapter.replaceItems(cdList);
                // The selection must be rebuilt from the new categories before requestAlbums
                // builds its query from it.
                collectFirstOptions(cdList);
                requestAlbums(true);
            }

            @Override
            public void onApiFailure(ApiErrorMessage errorMessage) {
                categoryState.setLoading(false);
                hideProgress();
                try {
                    ToastUtil.showCenterToast(errorMessage.getMessage());
                    // Unlike an album failure, a category failure hides the content even when
                    // albums are shown.
                    showErrorLayout();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Used for an empty album result: the category list stays visible and the grid is hidden so
     * another option can be picked, with both title and description shown.
     */
    public final void showEmptyState() {
        errorLayout.setVisibility(View.VISIBLE);
        mErrorTitleView.setVisibility(View.VISIBLE);
        mErrorTitleView.setText(R.string.category_empty_title);
        mErrorTextView.setText(R.string.category_empty_desc);
        mErrorTextView.setTextColor(getResources().getColor(R.color.color_2E2E2E));
        mErrorImageView.setImageResource(R.drawable.category_empty);
        mScrollView.setVisibility(View.VISIBLE);
        videoList.setVisibility(View.GONE);
        categoryList.setVisibility(View.VISIBLE);
    }

    /**
     * Used for an empty category result: only the text is shown with no title, and the scroll view
     * is hidden because there are no options to pick.
     */
    public final void showEmptyError() {
        errorLayout.setVisibility(View.VISIBLE);
        mErrorTitleView.setVisibility(View.GONE);
        mErrorTextView.setText(R.string.category_empty_title);
        mErrorTextView.setTextColor(getResources().getColor(R.color.color_2E2E2E));
        mErrorImageView.setImageResource(R.drawable.category_empty);
        mScrollView.setVisibility(View.GONE);
    }

    /**
     * Restores the views that the empty and error states hid.
     */
    public final void showContent() {
        mScrollView.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        videoList.setVisibility(View.VISIBLE);
        categoryList.setVisibility(View.VISIBLE);
    }

    public final void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        ((View) progressBar.getParent()).setVisibility(View.VISIBLE);
    }

    // Replaces the selected option with the same field, or adds it if none matches.
    public final void addOrReplaceOption(OptionData optionData) {
        if (selectedOptions == null) {
            selectedOptions = new ArrayList<>();
        }

        if (selectedOptions.size() == 0) {
            selectedOptions.add(optionData);
        } else {
            boolean hasHandle = false;
            for (int i = 0; i < selectedOptions.size(); i++) {
                OptionData selected = selectedOptions.get(i);
                if (selected == null) {
                    continue;
                }
                String optionField = optionData.getField();
                String selectedField = selected.getField();
                // A selection with an empty field never matches, so a new option is then appended
                // instead.
                if (!TextUtils.isEmpty(selectedField) && selectedField.equals(optionField)) {
                    // The match is removed and the new option appended, which moves it to the end;
                    // for example, [age=3, type=song] plus age=5 gives [type=song, age=5]. The
                    // break right after keeps the index loop off the changed list.
                    selectedOptions.remove(selected);
                    selectedOptions.add(optionData);
                    hasHandle = true;
                    break;
                }
            }
            if (!hasHandle) {
                selectedOptions.add(optionData);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
