/*
 * Shows the user's saved words as a paged RecyclerView, lets words be removed one at a time
 * (tapping an item) or in bulk (edit mode driven by select-all and delete events), and plays word
 * audio through one shared AliPlayer. onCreate binds the views, builds the player, header buttons,
 * scroll listener and adapter in initViews, then reloadWordList fetches page 1. Scrolling to the
 * bottom requests the next page of 40, and requestState stops two requests from overlapping. Every
 * successful delete shows a toast, leaves edit mode and reloads from page 1. The player is paused
 * and resumed by both the activity lifecycle and an AudioPlaybackHelper listener, which share the
 * isPaused and isResumed flags, and it is released in onDestroy.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.aliyun.player.AliPlayer;
import com.aliyun.player.AliPlayerFactory;
import com.aliyun.player.IPlayer;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.source.UrlSource;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.api.ApiErrorMessage;
import com.lorvevia.ergedd.api.BaseApiListener;
import com.lorvevia.ergedd.base.SimpleCallback;
import com.lorvevia.ergedd.data.DeleteContentData;
import com.lorvevia.ergedd.data.RequestUIState;
import com.lorvevia.ergedd.data.WordData;
import com.lorvevia.ergedd.event.ActionEvent2;
import com.lorvevia.ergedd.event.AudioUrlEvent;
import com.lorvevia.ergedd.event.StatusEvent;
import com.lorvevia.ergedd.ui.base.UIBaseActivity;
import com.lorvevia.ergedd.ui.phone.adapter.VocabularyBookAdapter;
import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemClickListener;
import com.lorvevia.ergedd.ui.phone.player.ProxyCacheServerUtils;
import com.lorvevia.ergedd.util.AudioPlaybackHelper;
import com.lorvevia.ergedd.util.GsonHelper;
import com.lorvevia.ergedd.util.SoundPlayer;
import com.lorvevia.ergedd.util.ToastUtil;
import com.lorvevia.ergedd.util.Utility;
import com.lorvevia.ergedd.view.CommonTextView;
import com.lorvevia.ergedd.view.FilmListMineDeleteView;
import com.lorvevia.track.TrackSdk;
import com.brironix.ergedd.api.Api;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 生词本页面
 */
public class VocabularyActivity extends UIBaseActivity {
    
    /**
     * ButterKnife fills these fields during ButterKnife.bind in onCreate, so they are null before
     * that call and initViews must run after it.
     */
    @BindView(R.id.vocabulary_book_list)
    RecyclerView vocabularyBookList;

    @BindView(R.id.pbar_network_error_loading)
    ProgressBar progressBar;

    @BindView(R.id.img_network_error_default)
    ImageView mErrorImageView;

    @BindView(R.id.text_network_error)
    CommonTextView mErrorTextView;

    @BindView(R.id.title_network_error)
    CommonTextView mErrorTitleView;

    @BindView(R.id.img_network_error_layout)
    LinearLayout errorLayout;

    @BindView(R.id.edit_view)
    FilmListMineDeleteView editView;
    
    /**
     * The header views are looked up with findViewById in initViews rather than bound by
     * ButterKnife.
     */
    private ImageView titleRightImage;
    
    private CommonTextView titleRightText;

    private ImageView titleRightSecondImage;

    private LinearLayoutManager layoutManager;
    private VocabularyBookAdapter bookAdapter;

    private final String bookType = "vocabulary_book";
    /**
     * 1-based page number sent to getLikedWords: a refresh resets it to 1, a scroll to the bottom
     * increments it before loading, and a failed load-more decrements it again.
     */
    private int pageIndex = 1;
    /**
     * Set once a page comes back empty or shorter than 40 words; it blocks further
     * scroll-triggered loads until a refresh clears it.
     */
    private boolean isLastPage = false;
    /**
     * Its loading flag rejects a new request while one is in flight; its loaded flag becomes true
     * only when a page containing words arrives.
     */
    private RequestUIState requestState = new RequestUIState();
    /**
     * Tracks whether the list is expanded through the second header image; only that button's
     * click handler flips it, and the edit-mode buttons leave it unchanged.
     */
    private boolean isEditMode = false;

    private AliPlayer player;
    /**
     * isPaused records that playback was paused (by onPause or the helper), so onResume restarts
     * only paused audio; isResumed lets the helper's start callback resume audio only while the
     * activity is in the foreground.
     */
    private boolean isPaused = false;
    private boolean isResumed = false;
    private AudioPlaybackHelper screenLifecycleHelper;

    /**
     * A null context is ignored, so no activity is started.
     */
    public static void start(Context context) {
        if (context != null) {
            context.startActivity(new Intent(context, VocabularyActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vocabulary_book);
        // Must precede initViews, which uses the bound list, error views and edit bar.
        ButterKnife.bind(this);
        
        setStatusBarAndNavigation(R.color.color_F7F7F7, R.color.black);
        initViews();
        // Shows the spinner and requests page 1; the list stays hidden until the first result
        // decides between list, empty or error views.
        reloadWordList();
        
        // 设置埋点属性
        TrackSdk.onEvent("neword", "neword.show", null, null, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is stopped and released before the helper, and player is set to null, so
        // later checks skip it.
        releasePlayer();
        if (screenLifecycleHelper != null) {
            screenLifecycleHelper.release();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
        isResumed = false;

        if (player != null) {
            player.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
        // Example: onPause during playback sets isPaused, so this restarts the audio; if the
        // helper stopped playback in between, isPaused was reset to false and nothing restarts.
        if (isPaused) {
            if (player != null) {
                player.start();
            }
        }
        isPaused = false;
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void initViews() {
        hideLoading();
        // Built from the application context so that it is not tied to this activity instance; it
        // is released in onDestroy.
        player = AliPlayerFactory.createAliPlayer(this.getApplicationContext());
        // With auto-play on, playback begins as soon as preparation finishes, so playAudioUrl only
        // calls prepare.
        player.setAutoPlay(true);
        screenLifecycleHelper = new AudioPlaybackHelper(this);
        screenLifecycleHelper.setListener(new AudioPlaybackHelper.AudioPlaybackListener() {
            @Override
            public void onPlaybackStopped() {
                // A stop clears isPaused so the next onResume does not restart audio that was
                // deliberately stopped.
                isPaused = false;
                if (player != null) {
                    player.stop();
                }
            }

            @Override
            public void onPlaybackStarted() {
                // Ignored while the activity is in the background; onResume handles restarting
                // later.
                if (isResumed) {
                    isPaused = false;
                    if (player != null) {
                        player.start();
                    }
                }
            }

            @Override
            public void onPlaybackPaused() {
                isPaused = true;
                if (player != null) {
                    player.pause();
                }
            }
        });
        
        // back
        ImageView backImage = (ImageView) findViewById(R.id.title_back);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        
        // title
        CommonTextView title = (CommonTextView) findViewById(R.id.title_text);
        title.setText(R.string.vocabulary_book);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, Utility.dp2px(50));
        setStatusMargin(layoutParams);
        
        // right image
        titleRightImage = (ImageView) findViewById(R.id.title_right_image);
        titleRightImage.setImageResource(R.drawable.film_edit_background);
        titleRightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enterEditMode();
            }
        });
        // Hidden until showListContent reveals it after a page with words arrives, so edit mode
        // cannot start on an empty list.
        titleRightImage.setVisibility(View.GONE);
        
        // right text
        titleRightText = (CommonTextView) findViewById(R.id.title_right_text);
        titleRightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitEditMode();
            }
        });
        titleRightText.setTextColor(getResources().getColor(R.color.color_007AFF));
        titleRightText.setTypeface(Utility.getTypeface(mActivity));
        titleRightText.setText(R.string.cancel);
        titleRightText.setVisibility(View.GONE);

        // right image second
        titleRightSecondImage = (ImageView) findViewById(R.id.title_right_second_image);
        titleRightSecondImage.setImageResource(R.drawable.list_expand_background);
        titleRightSecondImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When expanded, collapse all groups and send the tracking value 0; otherwise
                // expand all and send 1, swapping the icon each time.
                if (isEditMode) {
                    titleRightSecondImage.setImageResource(R.drawable.list_expand_background);
                    if (bookAdapter != null) {
                        bookAdapter.setExpanded(false);
                        bookAdapter.collapseAll();
                    }
                    TrackSdk.onEvent("neword", "neword.hide.click", "0", null, null);
                } else {
                    titleRightSecondImage.setImageResource(R.drawable.list_retract_background);
                    if (bookAdapter != null) {
                        bookAdapter.setExpanded(true);
                        bookAdapter.expandAll();
                    }
                    TrackSdk.onEvent("neword", "neword.hide.click", "1", null, null);
                }
                // The flag flips after the branch, so the next tap does the opposite.
                isEditMode = !isEditMode;
            }
        });
        titleRightSecondImage.setVisibility(View.GONE);
        
        // list
        vocabularyBookList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (bookAdapter.getItemCount() == 0) {
                    return;
                }


                // No request is made after the last page or while a request is already running.
                if (isLastPage || requestState.isLoading()) {
                    return;
                }

                // 判断是否滑到底部
                if (!recyclerView.canScrollVertically(1) && dy > 0) {
                    pageIndex += 1;
                    loadWordList(false);
                }
            }
        });
        
        // 初始化adapter
        bookAdapter = new VocabularyBookAdapter();
        // Tapping a word immediately sends a delete request for its like_id; the parent and child
        // positions are not consulted.
        bookAdapter.itemClickListener = new ItemClickListener() {
            @Override
            public void onItemClick(View view, Object data, int parentPosition, int subPosition) {
                onWordItemClick(view, (WordData) data, parentPosition, subPosition);
            }

            private void onWordItemClick(View view, WordData data, int parentPosition, int subPosition) {
                // 点击生词
                int likeId = data.getLike_id();
                deleteWord(likeId);
            }
        };
        
        layoutManager = new LinearLayoutManager(this);
        vocabularyBookList.setLayoutManager(layoutManager);
        vocabularyBookList.setAdapter(bookAdapter);
    }

    private void reloadWordList() {
        showLoading();
        loadWordList(true);
    }

    private void loadWordList(boolean isRefresh) {
        // Any in-flight request makes this return, including a refresh, so a refresh asked for
        // during a load-more is dropped.
        if (requestState.isLoading()) {
            return;
        }

        if (!isRefresh && requestState.isLoading()) {
            return;
        }

        requestState.setLoading(true);
        requestState.setLoaded(false);

        // A refresh restarts paging so the response replaces the adapter contents rather than
        // being appended.
        if (isRefresh) {
            pageIndex = 1;
            isLastPage = false;
        }

        // The page size of 40 must match the 40 in onWordsLoaded's last-page check.
        Api.getVideoService().getLikedWords(pageIndex, 40).enqueue(new BaseApiListener<List<WordData>>() {
            @Override
            public void onApiSuccess(List<WordData> listEntity) {
                onWordsLoaded(listEntity);
            }

            @SuppressWarnings("unchecked")
            private void onWordsLoaded(List listEntity) {
                hideLoading();
                requestState.setLoading(false);
                // An empty page on a refresh, or when nothing is shown yet, switches to the empty
                // view; an empty load-more with existing items falls through, where the size check
                // below marks the last page and the list stays unchanged.
                if (listEntity == null || listEntity.size() == 0) {
                    if (isRefresh || bookAdapter.getItemCount() == 0) {
                        isLastPage = true;
                        showEmptyContent();
                        return;
                    }
                }

                // Example: a page of 40 words may have more after it, but a page of 17 marks the
                // last page and stops later scroll loads.
                if (listEntity == null || listEntity.size() < 40) {
                    isLastPage = true;
                }

                if (listEntity != null && !listEntity.isEmpty()) {
                    requestState.setLoaded(true);
                    
                    // 分页加载
                    if (isRefresh || bookAdapter.getItemCount() == 0) {
                        // 刷新或初始加载
                        bookAdapter.setWordList(listEntity);
                    } else {
                        // 加载更多
                        bookAdapter.appendWords(listEntity);
                    }
                    showListContent();
                }
            }

            @Override
            public void onApiFailure(ApiErrorMessage errorStatusMessage) {
                requestState.setLoading(false);
                // Rolling back pageIndex makes the next scroll request the same page again;
                // example: page 3 fails, pageIndex returns to 2, and the next bottom scroll asks
                // for 3 again.
                if (!isRefresh) {
                    pageIndex -= 1;
                }
                hideLoading();
                try {
                    ToastUtil.showCenterToast(errorStatusMessage.getMessage());
                    // The error screen appears only when no words are shown; otherwise the current
                    // list stays and only the toast appears.
                    if (bookAdapter.getItemCount() == 0) {
                        showNetworkError();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void enterEditMode() {
        showEditUi();
    }

    private void exitEditMode() {
        hideEditUi();
    }

    /**
     * An empty URL is ignored. Otherwise SoundPlayer is stopped first so two sources do not sound
     * at once, the URL is passed through the proxy cache server, and the callback fires on
     * completion; any exception during setup stops the player.
     */
    private void playAudioUrl(String audioUrl, SimpleCallback simpleCallback) {
        // 播放音频
        if (!TextUtils.isEmpty(audioUrl)) {
            try {
                SoundPlayer.stop();

                String proxyPlayUrl = ProxyCacheServerUtils.INSTANCE.getHappyStudyServer().getProxyUrl(audioUrl);
                UrlSource source = new UrlSource();
                source.setUri(proxyPlayUrl);
                // Each call replaces the data source and the listeners on the one shared player,
                // so a newer URL interrupts the previous one.
                player.setDataSource(source);
                player.setOnCompletionListener(new IPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion() {
                        if (simpleCallback != null) {
                            simpleCallback.onEvent();
                        }
                    }

                });
                player.setOnPreparedListener(new IPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared() {
                    }
                });
                player.setOnErrorListener(new IPlayer.OnErrorListener() {
                    @Override
                    public void onError(ErrorInfo errorInfo) {
                    }
                });
                player.prepare();
            } catch (Exception ex) {
                stopPlayer();
            }
        }
    }

    private void stopPlayer() {
        if (player != null) {
            player.stop();
        }
    }

    /**
     * Safe to call more than once: after the first call player is null and this returns
     * immediately.
     */
    private void releasePlayer() {
        if (player == null) {
            return;
        }
        stopPlayer();
        player.release();
        player = null;
    }

    /**
     * Hides the edit icon, shows the cancel text and the delete bar, and puts the adapter into
     * selection mode.
     */
    private void showEditUi() {
        // 显示编辑UI
        titleRightImage.setVisibility(View.GONE);
        titleRightText.setVisibility(View.VISIBLE);
        editView.setVisibility(View.VISIBLE);
        if (bookAdapter != null) {
            bookAdapter.setSelectionMode(true);
        }
    }

    private void hideEditUi() {
        // 隐藏编辑UI
        titleRightImage.setVisibility(View.VISIBLE);
        titleRightText.setVisibility(View.GONE);
        editView.setVisibility(View.GONE);
        if (bookAdapter != null) {
            bookAdapter.clearSelection();
        }
    }

    /**
     * Reuses the error layout with empty-book text and image, hides its title, and hides both
     * header buttons so editing and expanding cannot start on an empty list.
     */
    private void showEmptyContent() {
        // 显示空内容
        errorLayout.setVisibility(View.VISIBLE);
        mErrorTitleView.setVisibility(View.GONE);
        mErrorTextView.setText(R.string.vocabulary_empty_content);
        mErrorImageView.setImageResource(R.drawable.icon_vocabulary_book);
        vocabularyBookList.setVisibility(View.GONE);
        titleRightImage.setVisibility(View.GONE);
        titleRightSecondImage.setVisibility(View.GONE);
    }

    /**
     * Keeps whatever text and image the error layout already shows, and hides the list and both
     * header buttons.
     */
    private void showNetworkError() {
        // 显示网络错误
        vocabularyBookList.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        titleRightImage.setVisibility(View.GONE);
        titleRightSecondImage.setVisibility(View.GONE);
    }

    private void showListContent() {
        // 显示列表内容
        vocabularyBookList.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        titleRightImage.setVisibility(View.VISIBLE);
        titleRightSecondImage.setVisibility(View.VISIBLE);
    }
    /**
     * The spinner's parent container is shown and hidden together with it, so the whole loading
     * area appears and disappears as one.
     */
    private void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        ((View) progressBar.getParent()).setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        progressBar.setVisibility(View.GONE);
        ((View) progressBar.getParent()).setVisibility(View.GONE);
    }


    /**
     * Collects the like_id of each selected word, skipping null entries, and returns without a
     * request if none remain; the ids go as a JSON-serialised DeleteContentData body to
     * batchUnlikeWords.
     */
    private void deleteSelectedWords() {
        // 删除选中的生词
        List selectedWords = bookAdapter.getSelectedWords();
        if (selectedWords == null || selectedWords.size() <= 0) {
            return;
        }
        List<Integer> deleteKeys = new ArrayList<>();
        for (Object obj : selectedWords) {
            WordData wordData = (WordData) obj;
            if (wordData == null) {
                continue;
            }
            deleteKeys.add(wordData.getLike_id());
        }
        if (deleteKeys.size() <= 0) {
            return;
        }
        DeleteContentData deleteContentData = new DeleteContentData();
        deleteContentData.setKeys(deleteKeys);
        RequestBody requestBody = RequestBody.create(
                MediaType.parse("application/json"), GsonHelper.toJson2(deleteContentData));

        Api.getVideoService().batchUnlikeWords(requestBody)
                .enqueue(new BaseApiListener<Integer>() {
                    @Override
                    public void onApiSuccess(Integer data) {
                        onDeleteResult(data);
                    }

                    private void onDeleteResult(Integer data) {
                        onDeleteSucceeded();
                    }

                    @Override
                    public void onApiFailure(ApiErrorMessage errorStatusMessage) {
                        // Falls back to the generic delete-failed string only when no error
                        // message object is given.
                        String error = mActivity.getString(R.string.delete_fail);
                        if (errorStatusMessage != null) {
                            error = errorStatusMessage.getMessage();
                        }
                        showToast(error);
                    }
                });
    }

    private void showToast(String string) {
        // 显示提示信息
        ToastUtil.showNonEmptyCenterToast(string);
    }

    /**
     * Sends a single like_id through the same batch endpoint as the bulk delete, with the same
     * success and failure handling.
     */
    private void deleteWord(int likeId) {
        // 删除单个生词
        List<Integer> deleteKeys = new ArrayList<>();
        deleteKeys.add(likeId);
        if (deleteKeys.size() <= 0) {
            return;
        }
        DeleteContentData deleteContentData = new DeleteContentData();
        deleteContentData.setKeys(deleteKeys);
        RequestBody requestBody = RequestBody.create(
                MediaType.parse("application/json"), GsonHelper.toJson2(deleteContentData));

        Api.getVideoService().batchUnlikeWords(requestBody)
                .enqueue(new BaseApiListener<Integer>() {
            @Override
            public void onApiSuccess(Integer data) {
                onDeleteResult(data);
            }

            private void onDeleteResult(Integer data) {
                onDeleteSucceeded();
            }

            @Override
            public void onApiFailure(ApiErrorMessage errorStatusMessage) {
                String error = mActivity.getString(R.string.delete_fail);
                if (errorStatusMessage != null) {
                    error = errorStatusMessage.getMessage();
                }
                showToast(error);
            }
        });
    }

    /**
     * Order matters: the toast comes first, then exitEditMode restores the header, and
     * reloadWordList runs last so its empty or list view determines what stays visible.
     */
    private void onDeleteSucceeded() {
        ToastUtil.showCenterToastResSafe(R.string.film_delete_success);
        exitEditMode();
        reloadWordList();
    }

    // EventBus相关处理
    public void onEventMainThread(ActionEvent2 event) {
        if (event != null) {
            String action = event.getAction();
            if ("ACTION_ALL_SELECTED".equals(action)) {
                // 全选
                if (bookAdapter != null) {
                    bookAdapter.selectAll();
                }
            } else if ("ACTION_CANCEL_ALL_SELECTED".equals(action)) {
                // 取消全选
                if (bookAdapter != null) {
                    bookAdapter.clearSelectedWords();
                }
            } else if ("ACTION_DELETE_CONFIRM".equals(action)) {
                // 确认删除
                try {
                    deleteSelectedWords();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Updates the edit bar's two controls from the selection status: all selected gives (false,
     * false), none selected gives (true, true), and part selected gives (true, false) for
     * setSelectAllImg and setSelectState.
     */
    public void onEventMainThread(StatusEvent event) {
        if (event != null) {
            String status = event.getStatus();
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
     * Plays the URL carried by the event; the completion callback does nothing here.
     */
    public void onEventMainThread(AudioUrlEvent event) {
        // 处理音频URL事件
        if (event != null) {
            playAudioUrl(event.getAudioUrl(), new SimpleCallback() {
                @Override
                public void onEvent() {
                    // 播放完成回调
                }
            });
        }
    }
}
