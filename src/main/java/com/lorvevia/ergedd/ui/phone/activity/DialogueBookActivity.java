/*
 * Shows the user's liked dialogue sentences in a paged list, fetched 40 at a time from the video
 * service, and lets them be removed in bulk. onCreate binds views, wires the title bar and list in
 * initViews, then calls refreshData, which restarts from page 1; scrolling to the bottom asks
 * loadData for the next page. The loading flag in requestState allows one list request at a time,
 * and page and endReached are the paging state that the callbacks update. Edit mode is driven by
 * the title-bar buttons and by incoming selection and action events, and ends in a batch unlike
 * request followed by a full reload.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.api.ApiErrorMessage;
import com.lorvevia.ergedd.api.BaseApiListener;
import com.lorvevia.ergedd.data.DeleteContentData;
import com.lorvevia.ergedd.data.RequestUIState;
import com.lorvevia.ergedd.data.SentenceData;
import com.lorvevia.ergedd.event.CollectionChangedEvent;
import com.lorvevia.ergedd.event.StatusEvent;
import com.lorvevia.ergedd.event.ActionEvent2;
import com.lorvevia.ergedd.router.UrlRouter;
import com.lorvevia.ergedd.track.TrackParams;
import com.lorvevia.ergedd.ui.base.UIBaseActivity;
import com.lorvevia.ergedd.ui.phone.adapter.DialogueBookAdapter;
import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemClickListener;
import com.lorvevia.ergedd.util.Utility;
import com.lorvevia.ergedd.util.ToastUtil;
import com.lorvevia.ergedd.util.GsonHelper;
import com.lorvevia.ergedd.view.CommonTextView;
import com.lorvevia.ergedd.view.FilmListMineDeleteView;
import com.lorvevia.track.TrackSdk;
import com.brironix.ergedd.api.Api;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class DialogueBookActivity extends UIBaseActivity {
    public final String pageName = "dialogue_book";
    @BindView(R.id.dialogue_book_list)
    public RecyclerView dilaogueBookList;
    @BindView(R.id.pbar_network_error_loading)
    public ProgressBar progressBar;
    @BindView(R.id.img_network_error_default)
    public ImageView mErrorImageView;
    @BindView(R.id.text_network_error)
    public CommonTextView mErrorTextView;
    @BindView(R.id.title_network_error)
    public CommonTextView mErrorTitleView;

    @BindView(R.id.img_network_error_layout)
    public LinearLayout errorLayout;

    @BindView(R.id.edit_view)
    public FilmListMineDeleteView editView;
    
    /**
     * Page number of the latest request, starting at 1; raised before a load-more request, lowered
     * again if that request fails, and reset to 1 on refresh.
     */
    public int page = 1;
    /**
     * Set once a response has fewer than 40 items or none, which stops the scroll listener from
     * asking for more pages; a refresh clears it.
     */
    public boolean endReached = false;
    public DialogueBookAdapter adapter;
    /**
     * Its loading flag keeps only one list request in flight; loaded is cleared at each request
     * and set only when a non-empty page arrives.
     */
    public RequestUIState requestState = new RequestUIState();
    public LinearLayoutManager layoutManager;
    /**
     * Edit icon in the title bar; hidden at start, on error, on the empty view and in edit mode,
     * and shown with the list or when edit mode ends.
     */
    public ImageView rightImageView;
    /**
     * Cancel text in the title bar, visible only in edit mode.
     */
    public CommonTextView rightTextView;

    /**
     * A null context is ignored, so callers need no check of their own.
     */
    public static void start(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, DialogueBookActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialogue_book);
        // Views must be bound before initViews and refreshData touch the bound fields.
        ButterKnife.bind(this);
        setStatusBarAndNavigation(R.color.color_F7F7F7, R.color.black);
        initViews();
        refreshData();
        TrackSdk.onEvent("dialogue", "dialogue.show", "0", null, null);
    }

    public final void showMessage(String message) {
        ToastUtil.showNonEmptyCenterToast(message);
    }

    /**
     * Runs after a batch unlike succeeds: leaves edit mode, which clears the selection, and
     * reloads from page 1 so the removed lines disappear.
     */
    public final void onDeleteSuccess() {
        ToastUtil.showCenterToastResSafe(R.string.film_delete_success);
        exitEditMode();
        refreshData();
    }

    public final void enterEditMode() {
        showEditUi();
    }

    public final void exitEditMode() {
        hideEditUi();
    }

    /**
     * Used only when a request fails while the list is empty, so lines already loaded stay visible
     * after a failed load-more.
     */
    public final void showNetworkError() {
        dilaogueBookList.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        rightImageView.setVisibility(View.GONE);
    }

    /**
     * Hides the spinner's parent too, so the whole loading area disappears and not just the
     * spinner.
     */
    public final void hideLoading() {
        progressBar.setVisibility(View.GONE);
        ((View) progressBar.getParent()).setVisibility(View.GONE);
    }

    /**
     * Starts a first-page reload. If the dialog helper shows a dialog, dismissing it finishes this
     * activity.
     */
    public final void refreshData() {
        showLoading();
        loadData(true);
        Utility.showDialogIfNeeded(mActivity, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
    }

    public final void initViews() {
        // The loader starts hidden; refreshData shows it right after initViews returns.
        hideLoading();
        ImageView backView = (ImageView) findViewById(R.id.title_back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        CommonTextView title = (CommonTextView) findViewById(R.id.title_text);
        title.setText(R.string.dialogue_book);
        // Params for a full-width 50dp title bar are handed to setStatusMargin.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Utility.dp2px(50));
        setStatusMargin(layoutParams);
        rightImageView = findViewById(R.id.title_right_image);
        rightImageView.setImageResource(R.drawable.film_edit_background);
        rightImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterEditMode();
            }
        });
        // The edit icon stays hidden until showListView reveals it, so edit mode can't be entered
        // on an empty or failed list.
        rightImageView.setVisibility(View.GONE);
        rightTextView = findViewById(R.id.title_right_text);
        rightTextView.setText(R.string.cancel);
        rightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitEditMode();
            }
        });
        rightTextView.setTextColor(getResources().getColor(R.color.color_007AFF));
        rightTextView.setTypeface(Utility.getTypeface(mActivity));
        rightTextView.setVisibility(View.GONE);
        dilaogueBookList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // With nothing in the adapter the first page has not been shown, so no further
                // page is requested.
                if (adapter.getItemCount() == 0) {
                    return;
                }
                // load the next page once the list is scrolled to the bottom
                if (!endReached && !requestState.isLoading() && !recyclerView.canScrollVertically(1) && dy > 0) {
                    // Example: after page 1 returns 40 lines, reaching the bottom while scrolling
                    // down raises page to 2. canScrollVertically(1) is false only at the end, and
                    // dy > 0 skips upward scrolls and callbacks with no movement.
                    page++;
                    loadData(false);
                }
            }
        });

        adapter = new DialogueBookAdapter();
        adapter.listener = new ItemClickListener() {
            @Override
            public void onItemClick(View view, Object data, int position, int action) {
                openDialogueLine(view, (SentenceData) data, position, action);
            }

            // Opens the video at the point where this sentence is spoken, through a deep link
            // built from its video id, album id and start offset, then records the click with the
            // sentence text and sets the tracking source to dialogue.
            private void openDialogueLine(View view, SentenceData data, int position, int action) {
                Utility.preventRepeatClick(view);
                String scheme = "hlerge://hula.com/home/video?videoId=" + data.getVideo_id() + "&albumId=" + data.getAlbum_id() + "&start_at=" + data.getStart_at();
                UrlRouter.openUrl(scheme);
                TrackSdk.onEvent("dialogue", "dialogue.lines.click", null, null,null, data.getSentence(), null);
                TrackParams.instance.setSource("dialogue");
            }
        };
        layoutManager = new LinearLayoutManager(this);
        dilaogueBookList.setLayoutManager(layoutManager);
        dilaogueBookList.setAdapter(adapter);
    }

    /**
     * Requests one page of liked sentences, 40 per page. Returns at once while a request is still
     * running, so a scroll during a load never fetches a page twice; isRefresh resets paging to
     * page 1 before the call.
     */
    public final void loadData(final boolean isRefresh) {
        if (requestState.isLoading()) {
            return;
        }
        if (!isRefresh && requestState.isLoading()) {
            return;
        }
        requestState.setLoading(true);
        requestState.setLoaded(false);
        if (isRefresh) {
            page = 1;
            endReached = false;
        }

        Api.getVideoService().getLikedSentences(page, 40).enqueue(new BaseApiListener<List<SentenceData>>() {
            @Override
            public void onApiSuccess(List<SentenceData> data) {
                handleSentences(data);
            }

            @Override
            public void onApiFailure(ApiErrorMessage error) {
                // A failed load-more undoes the page++ from the scroll listener, so the next
                // scroll retries the same page; a refresh stays at page 1.
                if (!isRefresh) {
                    page--;
                }
                requestState.setLoading(false);
                hideLoading();
                try {
                    ToastUtil.showCenterToast((error.getMessage()));
                    if (adapter.getItemCount() == 0) {
                        showNetworkError();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Chooses between the empty view, keeping the current list, and showing new lines.
            // Example: 95 liked lines arrive as pages of 40, 40 and 15, and the 15 marks the end.
            // With exactly 80, page 3 comes back empty, endReached is set and the existing list is
            // kept.
            private void handleSentences(List<SentenceData> data) {
                hideLoading();
                requestState.setLoading(false);
                if (data == null || data.size() == 0) {
                    endReached = true;
                    // An empty later page only marks the end; the empty view appears only on an
                    // empty refresh or when the list has nothing in it.
                    if (!isRefresh && adapter.getItemCount() != 0) {
                        return;
                    }
                    showEmptyView();
                    return;
                }
                if (data != null && data.size() < 40) {
                    endReached = true;
                }
                if (data == null || data.isEmpty()) {
                    return;
                }
                requestState.setLoaded(true);
                // A refresh always replaces the adapter's contents; later pages are appended.
                if (!isRefresh && adapter.getItemCount() != 0) {
                    adapter.appendSentences(data);
                } else {
                    adapter.setSentences(data);
                }
                showListView();
            }
        });
    }

    /**
     * Swaps the edit icon for the cancel text, shows the delete bar and puts the adapter into
     * selection mode.
     */
    public final void showEditUi() {
        rightImageView.setVisibility(View.GONE);
        rightTextView.setVisibility(View.VISIBLE);
        editView.setVisibility(View.VISIBLE);
        if (adapter != null) {
            adapter.setSelectMode(true);
        }
    }

    /**
     * Reverses showEditUi and drops any selection the adapter holds.
     */
    public final void hideEditUi() {
        rightImageView.setVisibility(View.VISIBLE);
        rightTextView.setVisibility(View.GONE);
        editView.setVisibility(View.GONE);
        if (adapter != null) {
            adapter.clearSelection();
        }
    }

    /**
     * Reuses the network-error layout for the no-lines state with its own text and icon and no
     * title, and hides the edit icon since there is nothing to delete.
     */
    public final void showEmptyView() {
        errorLayout.setVisibility(View.VISIBLE);
        mErrorTitleView.setVisibility(View.GONE);
        mErrorTextView.setText(R.string.dialogue_empty_content);
        mErrorImageView.setImageResource(R.drawable.icon_dialogue_book);
        dilaogueBookList.setVisibility(View.GONE);
        rightImageView.setVisibility(View.GONE);
    }

    public final void showListView() {
        dilaogueBookList.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        rightImageView.setVisibility(View.VISIBLE);
    }

    public final void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        ((View) progressBar.getParent()).setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Sets the delete bar's two flags from the selection status: all selected sets both false,
     * none selected sets both true, and a partial selection sets the image flag true and the state
     * flag false. Null events and other statuses are ignored.
     */
    public void onEventMainThread(StatusEvent statu) {
        if (statu != null) {
            final String status = statu.getStatus();
            if ("ACTION_ALL_SELECTED".equals(status)) {
                editView.setSelectAllImg(false);
                editView.setSelectState(false);
            } else if ("ACTION_ALL_UNSELECTED".equals(status)) {
                editView.setSelectAllImg(true);
                editView.setSelectState(true);
            } else if ("ACTION_PART_SELECTED".equals(status)) {
                editView.setSelectAllImg(true);
                editView.setSelectState(false);
            }
        }
    }

    /**
     * Any collection change reloads the list from page 1.
     */
    public void onEventMainThread(CollectionChangedEvent event) {
        refreshData();
    }

    /**
     * Dispatches action events: select all, clear all, or confirm deletion of the current
     * selection; null events and unknown actions do nothing.
     */
    public void onEventMainThread(ActionEvent2 actionEvent) {
        if (actionEvent != null) {
            final String action = actionEvent.getAction();
            if ("ACTION_ALL_SELECTED".equals(action)) {
                if (adapter != null) {
                    adapter.selectAll();
                }
            } else if ("ACTION_CANCEL_ALL_SELECTED".equals(action)) {
                if (adapter != null) {
                    adapter.deselectAll();
                }
            } else if ("ACTION_DELETE_CONFIRM".equals(action)) {
                deleteSelected();
            }
        }
    }

    /**
     * Sends the like ids of the selected lines, not their sentence ids, as a JSON body holding a
     * keys list to the batch unlike endpoint. Null entries are skipped, and nothing is sent when
     * no id remains.
     */
    public final void deleteSelected() {
        final List<SentenceData> selected = adapter.getSelectedSentences();
        if (selected != null && selected.size() > 0) {
            List<Integer> sentenceIds = new ArrayList<>();
            for (SentenceData sentence : selected) {
                if (sentence == null) {
                    continue;
                }
                sentenceIds.add(sentence.getLike_id());
            }
            if (sentenceIds.size() > 0) {
                DeleteContentData deleteData = new DeleteContentData();
                deleteData.setKeys(sentenceIds);
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), GsonHelper.toJson2(deleteData));
                Api.getVideoService().batchUnlikeSentences(requestBody).enqueue(new BaseApiListener<Integer>() {
                    @Override
                    public void onApiSuccess(Integer data) {
                        handleDeleted(data);
                    }

                    @Override
                    public void onApiFailure(ApiErrorMessage error) {
                        // Falls back to the generic delete-failure text when no error object comes
                        // back; the list and edit mode are left as they are.
                        String message = mActivity.getString(R.string.delete_fail);
                        if (error != null) {
                            message = error.getMessage();
                        }
                        showMessage(message);

                    }

                    // The returned count is not read; any success takes the same path.
                    private void handleDeleted(Integer data) {
                        onDeleteSuccess();
                    }
                });
            }
        }
    }

}
