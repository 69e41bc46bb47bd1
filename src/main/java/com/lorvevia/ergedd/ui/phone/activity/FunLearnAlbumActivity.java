/*
 * Shows one fun-learn album as a two-column grid, with the last opened lesson pinned as the first
 * entry. onCreate picks a layout, injects albumId and stops early when it is empty; otherwise
 * initViews builds the grid and loadAlbum fetches the album asynchronously. A successful load
 * stores it in album and goes through showAlbum and refreshList, and onResume reruns refreshList
 * so a lesson opened in between becomes the new head. Opening a lesson first saves it to the local
 * database as that album's last history, keyed by album id.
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
import com.lorvevia.ergedd.data.funlearn.FunLearnAlbum;
import com.lorvevia.ergedd.data.funlearn.FunLearnAlbumItem;
import com.lorvevia.ergedd.data.funlearn.FunLearnAlbumLastHistoryModel;
import com.lorvevia.ergedd.router.RouterHelper;
import com.lorvevia.ergedd.track.TrackParams;
import com.lorvevia.ergedd.ui.base.UIBaseActivity;
import com.lorvevia.ergedd.ui.phone.adapter.FunLearnAlbumAdapter;
import com.lorvevia.ergedd.ui.phone.adapter.listener.FunLearnItemClickListener;
import com.lorvevia.ergedd.util.DeviceUtils;
import com.lorvevia.track.TrackSdk;
import com.brironix.ergedd.api.Api;

@Route(path = "/home/funLearnAlbumPage")
public class FunLearnAlbumActivity extends UIBaseActivity {
    @Autowired(name = "id")
    public String albumId;
    public RecyclerView albumRecycler;
    public FunLearnAlbumAdapter adapter;

    public View networkErrorView;
    public ProgressBar loadingBar;
    public LinearLayout errorImageLayout;
    public TextView titleView;
    public FunLearnAlbum album;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same DeviceUtils check is repeated in initViews to pick the bar styling, so the two
        // branches must stay in step.
        if (DeviceUtils.isSettingEnabled(mActivity)) {
            setContentView(R.layout.activity_funlearn_album_horizontal);
        } else {
            setContentView(R.layout.activity_funlearn_album);
        }
        // Injection fills albumId from the intent extras; before it runs, albumId is null.
        RouterHelper.getInstance().inject(this);
        // With no id, no views are looked up and nothing loads; album stays null, so onResume does
        // nothing either.
        if (TextUtils.isEmpty(albumId)) {
            return;
        }
        initViews();
        loadAlbum();
    }

    @Override
    public void onResume() {
        super.onResume();
        // album is null until the first successful load; afterwards this picks up the item
        // openLesson saved before the lesson was started.
        if (album != null && album.list != null) {
            refreshList(album);
        }
    }

    public final void openLesson(FunLearnAlbumItem item) {
        if (item == null) {
            return;
        }
        // saveLastHistory reads album.id, so this relies on album being set, which holds for items
        // the adapter shows after showAlbum.
        saveLastHistory(item);
        // Empty strings are passed as track ids when no album is loaded.
        FunLearnActivity.setTrackIds(album != null ? ("" + album.id) : "", album != null ? album.title : "");
        FunLearnActivity.start(FunLearnAlbumActivity.this, "" + item.getId(), item.getTitle());
    }

    public final void loadAlbum() {
        Api.getCourseService().getFunCourseAlbum(albumId).enqueue(new BaseApiListener<FunLearnAlbum>() {
            @Override
            public void onApiSuccess(FunLearnAlbum funLearnAlbum) {
                // A null album or null list is shown the same way as a request failure.
                if (funLearnAlbum != null && funLearnAlbum.list != null) {
                    showAlbum(funLearnAlbum);
                    TrackParams trackParams = TrackParams.INSTANCE;
                    // For album id 12 the label is "interactionalbum_12_" followed by the
                    // truncated title.
                    TrackSdk.onEvent(trackParams.getSource(), "list_show", "interaction", trackParams.getPosition() + "", "catalog",
                            "interactionalbum_" + funLearnAlbum.id + "_" + trackParams.truncate(funLearnAlbum.title), null);
                } else {
                    showErrorView();
                }
            }

            @Override
            public void onApiFailure(ApiErrorMessage error) {
                showErrorView();
            }
        });
    }

    public final void initViews() {
        ((RelativeLayout) findViewById(R.id.topbar_left_action_frame)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleView = findViewById(R.id.topbar_title);

        networkErrorView = findViewById(R.id.network_error_lay);
        loadingBar = findViewById(R.id.pbar_network_error_loading);
        errorImageLayout = findViewById(R.id.img_network_error_layout);

        albumRecycler = (RecyclerView) findViewById(R.id.funlearnalbum_recycler);
        albumRecycler.setHasFixedSize(true);
        // Two spans per row; the lookup reads adapter, which is assigned in the setAdapter call
        // below before any layout pass asks for a span.
        GridLayoutManager layoutManager = new GridLayoutManager(mActivity, 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // View type 1 spans the full row
                int count = 1;
                if (adapter.getItemViewType(position) == 1) {
                    count = 2;
                }
                return count;
            }
        });
        albumRecycler.setLayoutManager(layoutManager);
        // Item clicks go straight to openLesson, which saves history and starts the lesson.
        albumRecycler.setAdapter(adapter = new FunLearnAlbumAdapter(FunLearnAlbumActivity.this, new FunLearnItemClickListener() {

            @Override
            public void onFunLearnItemClick(FunLearnAlbumItem item) {
                openLesson(item);
            }
        }));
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

    /**
     * This changes funLearnAlbum.list in place. Because only a head item flagged as history is removed,
     * repeated calls from onResume keep at most one history entry.
     */
    public final void refreshList(FunLearnAlbum funLearnAlbum) {
        // Loading may also rewrite the stored history with fresh data from this album's list.
        FunLearnAlbumLastHistoryModel model = loadLastHistory(funLearnAlbum);
        // Show the last opened item as the first entry, replacing an older one
        if (model != null && model.getLast() != null) {
            // Example: list [H, A, B] with B now last opened gives [B', A, B], where H was the old
            // pinned copy and B' the new one.
            if (funLearnAlbum.list.size() > 0 && funLearnAlbum.list.get(0).isHistory()) {
                funLearnAlbum.list.remove(0);
            }
            funLearnAlbum.list.add(0, model.getLast());
        }
        adapter.setAlbum(funLearnAlbum);
    }

    public void showAlbum(FunLearnAlbum funLearnAlbum) {
        // Must be set before refreshList, because saveLastHistory, reached through
        // loadLastHistory, reads album.id.
        album = funLearnAlbum;
        titleView.setText(funLearnAlbum.title);
        refreshList(funLearnAlbum);

        albumRecycler.setVisibility(View.VISIBLE);
        networkErrorView.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);
        errorImageLayout.setVisibility(View.GONE);
    }

    public final void showErrorView() {
        albumRecycler.setVisibility(View.GONE);
        networkErrorView.setVisibility(View.VISIBLE);
        loadingBar.setVisibility(View.GONE);
        errorImageLayout.setVisibility(View.VISIBLE);
    }

    public final FunLearnAlbumLastHistoryModel loadLastHistory(FunLearnAlbum funLearnAlbum) {
        FunLearnAlbumLastHistoryModel model = LocalDatabaseHelper.getHelper().getFunLearnAlbumLastHistoryDao().queryForId(funLearnAlbum.id);
        // Returned as is when nothing is stored; refreshList checks both null cases itself.
        if (model == null || model.getLast() == null) {
            return model;
        }
        // On later calls the pinned copy at the head has the same id and matches first, so the new
        // clone is taken from it.
        for (FunLearnAlbumItem item : funLearnAlbum.list) {
            if (item.getId() == model.getLast().getId()) {
                // A clone is stored, so the history flag set below lands on the copy and not on
                // the list's own item.
                model = saveLastHistory(item.clone());
                break;
            }
        }
        if (model != null) {
            // The flag lets the next refreshList recognise the head entry and replace it instead
            // of adding a second one.
            model.getLast().setHistory(true);
        }
        return model;
    }

    public final FunLearnAlbumLastHistoryModel saveLastHistory(FunLearnAlbumItem item) {
        FunLearnAlbumLastHistoryModel model = LocalDatabaseHelper.getHelper().getFunLearnAlbumLastHistoryDao().queryForId(album.id);
        // The first save for an album creates its record keyed by album id; later saves only
        // replace the last item.
        if (model == null) {
            model = new FunLearnAlbumLastHistoryModel(album.id, item);
        } else {
            model.setLast(item);
        }
        // createOrUpdate writes the record whether or not it already existed.
        LocalDatabaseHelper.getHelper().getFunLearnAlbumLastHistoryDao().createOrUpdate(model);
        return model;
    }
}
