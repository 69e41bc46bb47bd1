/*
 * Shows a child-facing, horizontally scrolling list of albums, filled either from paged
 * liked-album requests or from a list passed in the intent. The "source" intent extra is read
 * first in onCreate and decides several things: which data path runs, whether the parent-mode
 * button or the back arrow shows, how an item click opens playback, and whether the
 * AppStartupManager hooks run in create, destroy, new-intent, event and back handling. Paging
 * shares page, endReached and requestState between loadPage, the scroll listener, showAlbums and
 * showEmptyIfIdle. Intent lists are converted to Album, the most recently played local album is
 * moved first, and progress text from a history request is added before showing. Leaving for the
 * main screen goes through an UnlockDialog.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorvevia.ergedd.Preferences;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.api.ApiErrorMessage;
import com.lorvevia.ergedd.api.BaseApiListener;
import com.lorvevia.ergedd.data.Album;
import com.lorvevia.ergedd.data.HistoryAlbum;
import com.lorvevia.ergedd.data.LocalDatabaseHelper;
import com.lorvevia.ergedd.data.RequestUIState;
import com.lorvevia.ergedd.data.SheetAlbumBean;
import com.lorvevia.ergedd.event.AppEvent;
import com.lorvevia.ergedd.event.ReloadEvent;
import com.lorvevia.ergedd.event.UnlockEvent;
import com.lorvevia.ergedd.router.UrlRouter;
import com.lorvevia.ergedd.ui.base.UIBaseActivity;
import com.lorvevia.ergedd.ui.phone.adapter.ChildModeAdapter;
import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemClickListener;
import com.lorvevia.ergedd.ui.phone.adapter.listener.TimeoutListener;
import com.lorvevia.ergedd.ui.phone.player.VideoPlayerActivityV5;
import com.lorvevia.ergedd.util.Utility;
import com.lorvevia.ergedd.util.DimensionUtils;
import com.lorvevia.ergedd.util.AppStartupManager;
import com.lorvevia.ergedd.util.DeviceUtils;
import com.lorvevia.ergedd.view.CommonTextView;
import com.lorvevia.ergedd.view.UnlockDialog;
import com.lorvevia.track.TrackSdk;
import com.brironix.ergedd.api.Api;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ChildModeActivity extends UIBaseActivity {
    public final String modeTag = "childMode";
    /**
     * Read from the "source" extra in getIntentData and compared with the constants 1, 2 and 4.
     * Any other value fails every check, so it gets the back arrow, liked-album paging, router
     * playback, a plain back press and finish on unlock.
     */
    public int source = UNLOCK_SOURCE_DEFAULT;
    /**
     * 默认来源
     */
    public static final int UNLOCK_SOURCE_DEFAULT = 1;
    /**
     * data列表
     */
    public static final int UNLOCK_SOURCE_DATA_LIST = 2;
    /**
     * Only under this source do onCreate, onDestroy, onNewIntent and the AppEvent and UnlockEvent
     * handlers call into AppStartupManager.
     */
    public static final int UNLOCK_SOURCE_LOCK = 4;

    @BindView(R.id.parent_mode_btn)
    public ImageView parent_mode_btn;
    @BindView(R.id.rcy_child)
    public RecyclerView rcy_child;

    @BindView(R.id.content_layout)
    public LinearLayout contentLayout;
    @BindView(R.id.pbar_network_error_loading)
    public ProgressBar progressBar;
    @BindView(R.id.img_network_error_layout)
    public LinearLayout errorLayout;
    @BindView(R.id.img_network_error_default)
    public ImageView errorImg;
    @BindView(R.id.text_network_error)
    public CommonTextView errorText;
    @BindView(R.id.title_network_error)
    public CommonTextView erroTitleText;
    /**
     * One-based page index for getLikedAlbums. It is raised before a load-more request and lowered
     * again if that request fails, so the next scroll asks for the same page.
     */
    public int page = 1;
    /**
     * Set when a page returns fewer than 20 albums or the first page is empty. It stops the scroll
     * listener from requesting more until a refresh clears it.
     */
    public boolean endReached = false;
    /**
     * Tracks the loading and loaded flags that gate paging and decide whether a failure shows the
     * empty state.
     */
    public final RequestUIState requestState = new RequestUIState();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (DeviceUtils.isLargeScreen(this)) {
            setContentView(R.layout.activity_child_mode_horizontal);
        } else {
            setContentView(R.layout.activity_child_mode);
        }
        setFullScreen();
        ButterKnife.bind(this);
        getIntentData();
        if (isLockSource()) {
            // Under the lock source, startup goes through AppStartupManager, and its timeout
            // callback stops the app.
            AppStartupManager.getInstance().startApp(this, new TimeoutListener() {
                @Override
                public void onTimeout() {
                    stopApp();
                }
            });
        }
        initViews();
        loadData();
    }

    /**
     * 获取前一个activity传过来的参数
     */
    private void getIntentData() {
        Intent intent = getIntent();
        // A missing extra yields the default source, 1.
        source = intent.getIntExtra("source", UNLOCK_SOURCE_DEFAULT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (isLockSource()) {
            AppStartupManager.getInstance().onAppExit(this);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (isLockSource()) {
            AppStartupManager.getInstance().handleSchemeIntent(intent);
            AppStartupManager.getInstance().scheduleRouteAndFeedback();
        }
    }

    /**
     * Apart from ReloadEvent, these event handlers act only under the lock source. ReloadEvent
     * reloads the list for every source.
     */
    public void onEventMainThread(AppEvent event) {
        if (isLockSource()) {
            AppStartupManager.getInstance().initUtilityState(this);
        }
    }

    public void onEventMainThread(UnlockEvent event) {
        if (isLockSource()) {
            AppStartupManager.getInstance().checkVipStatus(this);
        }
    }

    public void onEventMainThread(ReloadEvent event) {
        // For a data-list source this re-reads the intent list rather than issuing a request.
        loadData();
    }

    public final void initViews() {
        hideProgress();
        ImageView back = (ImageView) findViewById(R.id.title_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Default and lock sources show the parent-mode button and hide the back arrow. Other
        // sources show the back arrow and use INVISIBLE, so the button still keeps its space.
        if (isDefaultSource() || isLockSource()) {
            parent_mode_btn.setVisibility(View.VISIBLE);
            back.setVisibility(View.GONE);
        } else {
            parent_mode_btn.setVisibility(View.INVISIBLE);
            back.setVisibility(View.VISIBLE);
        }
        rcy_child.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // An empty list never triggers load-more, so only the initial refresh can fill it.
                if (adapter.getItemCount() == 0) {
                    return;
                }
                // 滚动到末尾了
                if (!endReached && !requestState.isLoading() && !recyclerView.canScrollHorizontally(1) && dx > 0 && !isDataListSource()) {
                    // loadPage(false) lowers page again if the request fails.
                    page = page + 1;
                    loadPage(false);
                }
            }
        });
        adapter.setListener(new ItemClickListener() {
            @Override
            public void onItemClick(View v, Object item, int position, int originPos) {
                Album album = (Album) item;
                Utility.onItemViewClick(v);
                // Data-list albums open the player directly with the sheet flag set. Other sources
                // build a router URL carrying videoId 0 and the album id.
                if (UNLOCK_SOURCE_DATA_LIST == source) {
                    VideoPlayerActivityV5.startWithSheet(mActivity, album, true);
                } else {
                    String uriStr = "app://router.example/home/video?videoId=0&albumId=" + album.getId();
                    UrlRouter.openUrl(uriStr);
                }
            }
        });
        rcy_child.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        rcy_child.setAdapter(adapter);
    }

    /**
     * The adapter is created when the activity is constructed, so it already exists when initViews
     * attaches the listener and sets it on the RecyclerView.
     */
    public ChildModeAdapter adapter = new ChildModeAdapter();

    /**
     * 是否默认来源
     */
    public final boolean isDefaultSource() {
        return UNLOCK_SOURCE_DEFAULT == source;
    }

    /**
     * 是否数据列表来源
     */
    public final boolean isDataListSource() {
        return UNLOCK_SOURCE_DATA_LIST == source;
    }

    public final boolean isLockSource() {
        return UNLOCK_SOURCE_LOCK == source;

    }

    /**
     * Shows the spinner, then either converts the intent list or starts a paged refresh. A missing
     * or empty intent list goes straight to the empty state without any request.
     */
    public final void loadData() {
        showProgress();
        if (UNLOCK_SOURCE_DATA_LIST == source) {
            // Unchecked cast of the serialized extra that launchWithList put under "dataList".
            List<SheetAlbumBean> sourceList = (List<SheetAlbumBean>) getIntent().getSerializableExtra("dataList");
            if (sourceList == null || sourceList.size() == 0) {
                hideProgress();
                showEmptyState();
                return;
            } else {
                syncAlbumList(true, toAlbums(sourceList));
            }
        } else {
            loadPage(true);
        }
    }

    /**
     * Returns at once while a request is in flight. A refresh resets page to 1, clears endReached
     * and marks nothing as loaded before requesting 20 albums.
     */
    public final void loadPage(final boolean refresh) {
        if (requestState.isLoading()) {
            return;
        }
        if (!refresh && requestState.isLoading()) {
            return;
        }
        // A refresh clears loaded, so a failure before any page is shown counts as idle and brings
        // up the empty state.
        requestState.setLoading(true);
        if (refresh) {
            requestState.setLoaded(false);
            page = 1;
            endReached = false;
        }
        // The page size 20 must match the size < 20 check below, which detects the last page.
        Api.getAlbumService().getLikedAlbums(page, 20).enqueue(new BaseApiListener<List<Album>>() {
            @Override
            public void onApiSuccess(List<Album> result) {
                hideProgress();
                requestState.setLoading(false);
                // && binds tighter than ||, so albums are shown when the result is non-empty or
                // when loading more. Only an empty refresh reaches the empty state. Example: a
                // load-more returning 5 albums sets endReached and appends them.
                if (result != null && result.size() != 0 || !refresh) {
                    if (result == null || result.size() < 20) {
                        endReached = true;
                    }
                    showAlbums(refresh, result);
                } else {
                    endReached = true;
                    showEmptyState();
                }
            }

            @Override
            public void onApiFailure(ApiErrorMessage errorMessage) {
                hideProgress();
                // A failure after a page was shown keeps the current list. Only with nothing shown
                // since the last refresh started does the empty state appear.
                requestState.setLoading(false);
                // Undoes the increment made by the scroll listener, so page keeps pointing at the
                // last page that loaded.
                if (!refresh) {
                    page = page - 1;
                }
                showEmptyIfIdle();
            }
        });
    }


    /**
     * Idle means no request in flight and nothing marked loaded since the last refresh began.
     */
    public final boolean isRequestIdle() {
        boolean idle = true;
        if (requestState.isLoading()) {
            idle = false;
        } else if (requestState.isLoaded()) {
            idle = false;
        }
        return idle;
    }

    public final void showEmptyIfIdle() {
        if (isRequestIdle()) {
            showEmptyState();
        }
    }

    /**
     * Reuses the network-error views with the empty-collection title, text and image, and hides
     * the list. Only showAlbums makes the list visible again.
     */
    public final void showEmptyState() {
        erroTitleText.setVisibility(View.VISIBLE);
        erroTitleText.setText(R.string.collection_empty_title);
        errorText.setText(R.string.collection_empty_desc);
        errorImg.setImageResource(R.drawable.collection_empty);
        errorLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
    }

    /**
     * Marking loaded here means a later failure keeps the list instead of showing the empty state.
     * A refresh, or an empty adapter, replaces the items; otherwise they are appended.
     */
    public final void showAlbums(boolean refresh, List<Album> items) {
        requestState.setLoaded(true);
        if (refresh || adapter.getItemCount() == 0) {
            adapter.setAlbums(items);
        } else {
            adapter.appendAlbums(items);
        }
        contentLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
    }

    /**
     * Hides the spinner's parent as well, so the whole loading container disappears, not just the
     * bar.
     */
    public final void hideProgress() {
        progressBar.setVisibility(View.GONE);
        ((View) (progressBar.getParent())).setVisibility(View.GONE);
    }

    public final void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        ((View) (progressBar.getParent())).setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // For lock and default sources, back handling goes to AppStartupManager, whose timeout
        // stops the app. Other sources simply return to the caller.
        if (isLockSource() || isDefaultSource()) {
            // 控制返回操作
            AppStartupManager.getInstance().onBackPressed(this, new TimeoutListener() {
                @Override
                public void onTimeout() {
                    stopApp();
                }
            });
        } else {
            super.onBackPressed();
        }
    }

    @OnClick({R.id.parent_mode_btn})
    public void onClick(View v) {
        Utility.onViewClick(v);
        if (v.getId() == R.id.parent_mode_btn) {
            // Records the mode-change click, then opens an UnlockDialog. Both its confirm action
            // and its auto-unlock callback end in onUnlockConfirmed.
            TrackSdk.onEvent("function_click", "mode.change.click", "1", null, null);
            new UnlockDialog(mActivity, "\u8bf7\u786e\u8ba4\u60a8\u662f\u5bb6\u957f\uff1f",
                    null, view -> onUnlockConfirmed(view), new UnlockDialog.UnlockListener() {
                @Override
                public void onAutoUnlocked() {
                    onUnlockConfirmed(null);
                }

                @Override
                public void onShown() {
                    TrackSdk.onEvent("function_show", "calculator.show", null, null, "adult.mode");
                }
            }, "adult.mode");
        }
    }

    private void onUnlockConfirmed(View v) {
        // Default and lock sources clear the child-mode playback preference and switch to
        // MainActivity. Other sources only finish, going back to whatever launched this screen.
        if (isDefaultSource() || isLockSource()) {
            Preferences.getInstance(mActivity).setPlayShowChildMode(false);
            openMainActivity();
        } else {
            finish();
        }
    }

    public final void openMainActivity() {
        Uri data = null;
        // If reading the intent data throws, the exception is printed, data stays null, and
        // MainActivity is still started.
        try {
            data = getIntent().getData();
        } catch (Exception e) {
            e.printStackTrace();
        }
        MainActivity.startWithUri(mActivity, data);
        finish();
    }

    /**
     * A null context does nothing.
     */
    public static void launch(Context context, int source) {
        if (context != null) {
            Intent intent = new Intent(context, ChildModeActivity.class);
            intent.putExtra("source", source);
            context.startActivity(intent);
        }
    }

    /**
     * The list is cast to Serializable, so it must be a serializable implementation such as
     * ArrayList, or the cast throws ClassCastException.
     */
    public static void launchWithList(Context context, int source, List<SheetAlbumBean> dataList) {
        if (context != null) {
            Intent intent = new Intent(context, ChildModeActivity.class);
            intent.putExtra("source", source);
            intent.putExtra("dataList", (Serializable) dataList);
            context.startActivity(intent);
        }
    }


    /**
     * 同步专辑列表 记录状态
     */
    public final void syncAlbumList(boolean refresh, List<Album> dataList) {
        // Collects the non-null albums, with the most recently played one moved to the front.
        List<Album> listModify = new ArrayList<>();
        Album playHistory = null;
        try {
            // Takes the local album with the latest update_at. If the query throws, playHistory
            // stays null and no album is marked as last played.
            playHistory = LocalDatabaseHelper.getHelper().getAlbumsDao().queryBuilder().orderBy("update_at", false).queryForFirst();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String ids = "";
        int sourceCount = 0;
        for (Album album : dataList) {
            if (album == null) {
                continue;
            }
            int id = album.getId();
            if (playHistory != null && id == playHistory.getId()) {
                album.setLastPlay(true);
            } else {
                album.setLastPlay(false);
            }
            if (album.isLastPlay()) {
                // Only the matching album moves to index 0, and the others keep their order.
                // Example: ids 5, 7, 9 with last played 7 give 7, 5, 9.
                listModify.add(0, album);
            } else {
                listModify.add(album);
            }
            // Builds a comma-separated id string such as "5,7,9,", trimmed below to "5,7,9".
            // sourceCount is used as the page size, so a single page-1 request covers every album.
            ids = ids + id + ",";
            sourceCount++;
        }
        if (!TextUtils.isEmpty(ids)) {
            ids = ids.substring(0, ids.length() - 1); // 去最后一个逗号
        }
        // When offline, or when the history request fails or returns nothing, the albums are shown
        // without progress text.
        if (Utility.isNetworkAvailable()) {
            Api.getAlbumService().getHistoryAlbumsByKeys(1, sourceCount, ids).enqueue(new BaseApiListener<List<HistoryAlbum>>() {

                @Override
                public void onApiSuccess(List<HistoryAlbum> response) {
                    hideProgress();
                    if (response != null && response.size() != 0) {
                        List<Album> result = applyHistoryProgress(response, listModify);
                        showAlbums(refresh, result);
                    } else {
                        showAlbums(refresh, listModify);
                    }
                }

                @Override
                public void onApiFailure(ApiErrorMessage errorMessage) {
                    hideProgress();
                    showAlbums(refresh, listModify);
                }
            });
        } else {
            hideProgress();
            showAlbums(refresh, listModify);
        }
    }

    /**
     * For each history entry, the completed count divided by the video count, at scale 2, is
     * capped at 1 and written as a one-decimal percentage. Example: 3 of 4 gives "75.0%", and 10
     * of 8 is capped to "100.0%". A progress of zero clears the text.
     */
    public final List<Album> applyHistoryProgress(List<HistoryAlbum> histories, List<Album> albums) {
        if (histories != null && histories.size() > 0) {
            for (HistoryAlbum history : histories) {
                if (history == null) {
                    continue;
                }
                int id = history.getAlbum_id();
                int total = history.getAlbum_video_count();
                double progress = DimensionUtils.divide(history.getCompleted_count(), total, 2);
                if (progress > 1) {
                    progress = 1;
                }
                if (progress > 0) {
                    String percentProgress = new DecimalFormat("0.0").format((progress * 100)) + "%";
                    albums = updateAlbumProgress(albums, id, percentProgress);
                } else {
                    albums = updateAlbumProgress(albums, id, "");
                }
            }
        }
        return albums;
    }

    /**
     * Changes the first album with a matching id in place and returns the same list.
     */
    private List<Album> updateAlbumProgress(List<Album> albums, int albumId, String text) {
        for (Album album : albums) {
            if (album == null) {
                continue;
            }
            if (albumId == album.getId()) {
                album.setProgress_text(text);
                break;
            }
        }
        return albums;
    }

    /**
     * Copies the id, vertical image, name, resource count and description into new Album objects,
     * skipping null entries. Null or empty input gives an empty list.
     */
    public final List<Album> toAlbums(List<SheetAlbumBean> result) {
        List<Album> albums = new ArrayList<>();
        if (result != null && result.size() > 0) {
            for (SheetAlbumBean albumBean : result) {
                if (albumBean == null) {
                    continue;
                }
                Album album = new Album();
                album.setId(albumBean.getId());
                album.setImage(albumBean.getImage_ver());
                album.setName(albumBean.getName());
                album.setResource_count(albumBean.getResource_count());
                album.setDescription(albumBean.getDescription());
                albums.add(album);
            }
        }
        return albums;
    }
}
