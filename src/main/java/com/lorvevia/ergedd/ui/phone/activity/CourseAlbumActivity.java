/*
 * Shows a course album in a grid, fetched by the id injected from the route, and pins the last
 * opened course at the top as a history item. onCreate injects the id, sets up the views and
 * requests the album. A response goes through showAlbum and mergeLastHistory, which loads the
 * stored record, refreshes it and puts it at the head of the list. Tapping an item saves it as the
 * album's last course in the local database, passes album tracking info to CourseActivity and
 * launches that course. onResume merges again so the course just opened is pinned on return.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.gyf.immersionbar.ImmersionBar;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.api.ApiErrorMessage;
import com.lorvevia.ergedd.api.BaseApiListener;
import com.lorvevia.ergedd.data.LocalDatabaseHelper;
import com.lorvevia.ergedd.data.course.CourseAlbum;
import com.lorvevia.ergedd.data.course.CourseAlbumItem;
import com.lorvevia.ergedd.data.course.CourseAlbumLastHistoryModel;
import com.lorvevia.ergedd.router.RouterHelper;
import com.lorvevia.ergedd.track.TrackParams;
import com.lorvevia.ergedd.ui.base.UIBaseActivity;
import com.lorvevia.ergedd.ui.phone.adapter.CourseAlbumAdapter;
import com.lorvevia.ergedd.ui.phone.adapter.listener.CourseItemClickListener;
import com.lorvevia.ergedd.util.DeviceUtils;
import com.lorvevia.track.TrackSdk;
import com.brironix.ergedd.api.Api;

@Route(path = "/home/courseAlbumPage")
public class CourseAlbumActivity extends UIBaseActivity {
    public CourseAlbum album;
    public TextView titleView;
    public RecyclerView recyclerView;
    public CourseAlbumAdapter adapter;
    public View networkErrorLayout;
    public ProgressBar errorProgressBar;
    public LinearLayout errorImageLayout;

    /**
     * Filled during injection from the "id" extra; if it is empty, no views are set up and no
     * request is made.
     */
    @Autowired(name = "id")
    public String albumId;

    public final void openCourse(CourseAlbumItem item) {
        if (item == null) {
            return;
        }
        saveLastHistory(item);
        // album is null only before a response arrives; the tracking info then falls back to empty
        // strings.
        String id = album != null ? album.id + "" : "";
        String title = album != null ? album.title : "";
        CourseActivity.setTrackInfo(id, title);
        CourseActivity.start(this, item.getId() + "", item.getTitle());
    }

    /**
     * Must run before saveLastHistory can be used, because that method reads this.album.id.
     */
    public void showAlbum(CourseAlbum album) {
        this.album = album;
        titleView.setText(album.title);
        mergeLastHistory(album);
        recyclerView.setVisibility(View.VISIBLE);
        networkErrorLayout.setVisibility(View.GONE);
        errorProgressBar.setVisibility(View.GONE);
        errorImageLayout.setVisibility(View.GONE);
    }

    // 网络异常，展示网络异常页面
    public final void showNetworkError() {
        recyclerView.setVisibility(View.GONE);
        networkErrorLayout.setVisibility(View.VISIBLE);
        errorProgressBar.setVisibility(View.GONE);
        errorImageLayout.setVisibility(View.VISIBLE);
    }

    public final void requestAlbum() {
        Api.getCourseService().getCourseAlbum(albumId).enqueue(new BaseApiListener<CourseAlbum>() {
            @Override
            public void onApiSuccess(CourseAlbum courseAlbum) {
                // A null body or a null item list is treated like a network failure.
                if (null == courseAlbum || null == courseAlbum.list) {
                    showNetworkError();
                } else {
                    showAlbum(courseAlbum);
                    TrackParams trackParams = TrackParams.INSTANCE;
                    // The list_show event carries an id of the form
                    // interactionalbum_<albumId>_<truncated title>.
                    String videoId = String.format("%s_%s_%s", "interactionalbum", courseAlbum.id, trackParams.truncate(courseAlbum.title));
                    TrackSdk.onEvent(trackParams.getSubSource(), "list_show", "interaction", trackParams.buildCatalogName(), "catalog", videoId, null);
                }
            }

            @Override
            public void onApiFailure(ApiErrorMessage errorMessage) {
                showNetworkError();
            }
        });
    }

    public final void initViews() {
        RelativeLayout topbarLeft = findViewById(R.id.topbar_left_action_frame);
        topbarLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        titleView = findViewById(R.id.topbar_title);
        networkErrorLayout = findViewById(R.id.network_error_lay);
        errorProgressBar = findViewById(R.id.pbar_network_error_loading);
        errorImageLayout = findViewById(R.id.img_network_error_layout);
        recyclerView = findViewById(R.id.coursealbum_recycler);
        recyclerView.setHasFixedSize(true);
        // Two-column grid: items of view type 1 span both columns, and every other item takes one
        // column.
        GridLayoutManager gridManager = new GridLayoutManager(mActivity, 2);
        gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (adapter.getItemViewType(position) == 1) {
                    return 2;
                }
                return 1;
            }
        });
        recyclerView.setLayoutManager(gridManager);
        adapter = new CourseAlbumAdapter(this, new CourseItemClickListener() {
            @Override
            public void onCourseItemClick(CourseAlbumItem item, int position) {
                openCourse(item);
            }
        });
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);

        // The same device setting that picks the horizontal layout in onCreate also picks the bar
        // styling here.
        if (DeviceUtils.isSettingEnabled(mActivity)) {
            setStatusBarAndHideNavigation();
        } else {
            ImmersionBar.with(this)
                    .autoDarkModeEnable(true)
                    .statusBarDarkFont(false, 0.2f)
                    .titleBar(R.id.top_bar)
                    .init();
        }
    }

    public final void mergeLastHistory(CourseAlbum album) {
        CourseAlbumLastHistoryModel albumLastHistoryModel = loadLastHistory(album);
        if (null != albumLastHistoryModel && null != albumLastHistoryModel.getLast()) {
            // Removing an old history entry at the head before inserting keeps at most one pinned
            // item, so repeated onResume calls do not stack entries. For example, [A,B,C] with B
            // as the last course becomes [B',A,B,C] and stays that way.
            if (album.list.size() > 0 && album.list.get(0).isHistory()) {
                album.list.remove(0);
            }
            album.list.add(0, albumLastHistoryModel.getLast());
        }
        adapter.setAlbum(album);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (DeviceUtils.isSettingEnabled(mActivity)) {
            setContentView(R.layout.activity_course_album_horizontal);
        } else {
            setContentView(R.layout.activity_course_album);
        }

        RouterHelper.getInstance().inject(this);
        if (TextUtils.isEmpty(albumId)) {
            return;
        }

        initViews();
        requestAlbum();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-merges after returning from CourseActivity so the course just opened becomes the
        // pinned item. It is skipped until the album has loaded.
        if (null != album && null != album.list) {
            mergeLastHistory(album);
        }
    }

    /**
     * 更新最后一次浏览记录。
     */
    public final CourseAlbumLastHistoryModel saveLastHistory(CourseAlbumItem recentItem) {
        // There is one record per album id: it is created on first use and overwritten afterwards.
        // Reads this.album.id, so album must already be set.
        CourseAlbumLastHistoryModel albumLastHistoryModel = LocalDatabaseHelper.getHelper().getCourseAlbumLastHistoryDAO().queryForId(this.album.id);
        if (null == albumLastHistoryModel) {
            albumLastHistoryModel = new CourseAlbumLastHistoryModel(album.id, recentItem);
        } else {
            albumLastHistoryModel.setLast(recentItem);
        }
        LocalDatabaseHelper.getHelper().getCourseAlbumLastHistoryDAO().createOrUpdate(albumLastHistoryModel);
        return albumLastHistoryModel;
    }

    /**
     * 载入最后一次浏览记录，并标记为历史记录。
     */
    public final CourseAlbumLastHistoryModel loadLastHistory(CourseAlbum album) {
        CourseAlbumLastHistoryModel albumLastHistoryModel = LocalDatabaseHelper.getHelper().getCourseAlbumLastHistoryDAO().queryForId(album.id);
        if (null != albumLastHistoryModel && null != albumLastHistoryModel.getLast()) {
            for (CourseAlbumItem item: album.list) {
                // When the stored course's id matches an item in the fresh list, a clone of that
                // item is saved in its place, so the pinned entry follows the server's current
                // data.
                if (item.getId() == albumLastHistoryModel.getLast().getId()) {
                    // 服务器端已经该课程，刷新显示及存储版本
                    albumLastHistoryModel = saveLastHistory(item.clone());
                    break;
                }
            }
            // The returned record's last item is flagged as history, whether it was refreshed or
            // kept as stored because it no longer appears in the list. mergeLastHistory relies on
            // that flag to replace the entry later.
            if (null != albumLastHistoryModel) {
                albumLastHistoryModel.getLast().setHistory(true);
            }
        }
        return albumLastHistoryModel;
    }
}
