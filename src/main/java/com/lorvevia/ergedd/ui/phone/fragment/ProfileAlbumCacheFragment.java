/*
 * Shows the locally cached videos in two linked lists: an album list, and a flat video list with a
 * header item at the start of each album. loadAlbums reads the albums on the io scheduler,
 * attaches videos through AlbumVideoLoader, drops albums with no videos and flattens the rest with
 * flattenAlbums. It then fills both adapters on the main thread or shows the empty view. Clicking
 * an album jumps the video list to that album's header. Scrolling the video list by hand
 * highlights the album of its first visible item, and scrollByClick keeps the two directions from
 * fighting. EventBus events drive delete mode and reloads; registration starts in bindViews and
 * ends in onDestroyView.
 */
package com.lorvevia.ergedd.ui.phone.fragment;

import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.blankj.utilcode.util.CollectionUtils;
import com.lorvevia.ergedd.AppContext;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.data.Album;
import com.lorvevia.ergedd.data.LocalDatabaseHelper;
import com.lorvevia.ergedd.data.Video;
import com.lorvevia.ergedd.event.AlbumUpdateEvent;
import com.lorvevia.ergedd.event.AlbumsDeletedEvent;
import com.lorvevia.ergedd.event.DeleteActionEvent;
import com.lorvevia.ergedd.event.FlagEvent;
import com.lorvevia.ergedd.event.VideoReportEvent;
import com.lorvevia.ergedd.track.TrackParams;
import com.lorvevia.ergedd.ui.base.BaseRecyclerAdapter;
import com.lorvevia.ergedd.ui.base.UIBaseFragment;
import com.lorvevia.ergedd.ui.phone.adapter.AlbumCacheAdapter;
import com.lorvevia.ergedd.ui.phone.adapter.AlbumVideoAdapter;
import com.lorvevia.ergedd.ui.phone.adapter.WrapContentLinearLayoutManager;
import com.lorvevia.ergedd.util.DeviceUtils;
import com.lorvevia.ergedd.util.StorageUtils;
import com.lorvevia.ergedd.util.VideoCacheUtils;
import com.lorvevia.ergedd.view.stick.StickyItemDecoration;
import com.lorvevia.track.TrackSdk;

import de.greenrobot.event.EventBus;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class ProfileAlbumCacheFragment extends UIBaseFragment {

    private View emptyView;

    private RecyclerView cacheList;
    private BaseRecyclerAdapter videoAdapter;
    private StickyItemDecoration stickyItemDecoration;
    private LinearLayoutManager cacheLayoutManager;

    /**
     * The flat list shown by videoAdapter. The position of each entry is the index of its album in
     * albums, which lets the scroll listener map a video back to an album row.
     */
    private List<Video> videos = new ArrayList<>();
    /**
     * Set by flattenAlbums on the io thread. It holds only albums that have videos, in update_at
     * descending order.
     */
    private List<Album> albums;

    private RecyclerView albumList;
    private AlbumCacheAdapter albumAdapter;
    private LinearLayoutManager albumLayoutManager;
    /**
     * Set by a click so that the next scroll-driven selectPosition call does not override the
     * album the user just chose.
     */
    private boolean scrollByClick = false;

    private final String pageKey = "mine.album";

    @Override
    public boolean needNetworkListener(){
        return true;
    }

    @Override
    public void onVisible(){
        super.onVisible();
        TrackSdk.onEvent("function_show","collection.history.show","history",TrackParams.instance.getSubTitle(), null);
    }

    @Override
    public int getLayoutId() {
        // Both layouts must contain rv_profile_cache_list, rv_album and empty_view, because
        // bindViews looks them up by these ids.
        if (DeviceUtils.isLargeScreen(getContext())) {
            return R.layout.fragment_album_cache_layout_horizontal;
        } else {
            return  R.layout.fragment_album_cache_layout;
        }
    }

    @Override
    public void initData() {
       // initListeners also calls loadAlbums. The loading flag turns whichever call comes second
       // into a no-op while the first query is still running.
       loadAlbums();
    }

    @Override
    public void bindViews(View view) {
        // The onEventMainThread handlers below receive events only while registered. This
        // registration is paired with the unregister in onDestroyView.
        EventBus.getDefault().register(this);

        cacheList = view.findViewById(R.id.rv_profile_cache_list);
        albumList = view.findViewById(R.id.rv_album);
        emptyView = view.findViewById(R.id.empty_view);

        videoAdapter = new AlbumVideoAdapter(hostActivity);
        stickyItemDecoration = new StickyItemDecoration();
        cacheList.addItemDecoration(stickyItemDecoration);
        cacheLayoutManager = new WrapContentLinearLayoutManager(hostActivity,RecyclerView.VERTICAL,false);
        cacheList.setLayoutManager(cacheLayoutManager);
        cacheList.setItemAnimator(null);
        cacheList.setAdapter(videoAdapter);

        albumAdapter = new AlbumCacheAdapter(hostActivity);
        albumAdapter.setListener(new AlbumCacheAdapter.AlbumItemListener() {
            // Starts at -1 so that the first click on any album, including album 0, goes through.
            // A repeated click on the same album does nothing.
            private int lastSelected = -1;
            @Override
            public void onPositionSelected(int position) {
                lastSelected = position;
            }

            @Override
            public void onAlbumClicked(int position, Album album) {
                if (lastSelected != position) {
                    lastSelected = position;
                    scrollByClick = true;
                    selectPosition(position,true);
                    // findVideoIndex returns the flat index of the album's header, so the header
                    // lands at the top of the video list.
                    scrollCacheToPosition(findVideoIndex(position));
                }
            }
        });
        // The first album starts highlighted, which matches the top of the video list after a
        // load.
        albumAdapter.setSelectedPosition(0);
        albumLayoutManager = new WrapContentLinearLayoutManager(hostActivity,RecyclerView.VERTICAL,false);
        // Turning off change animations lets the frequent selection updates redraw rows in place
        // instead of animating them.
        if (albumList.getItemAnimator() != null) {
          ((SimpleItemAnimator)albumList.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        albumList.setLayoutManager(albumLayoutManager);
        albumList.setAdapter(albumAdapter);
        // Delete events are handled only while the adapter reports isLoading(), which this call
        // switches on.
        albumAdapter.setLoading(true);

        cacheList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // The selection is synced only while the list is dragged or settling. A
            // scrollToPositionWithOffset jump keeps the state idle, so it does not re-select.
            private int scrollState;
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                scrollState = newState;
            }

            private int lastFirstVisible;
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (videoAdapter.getSize() != 0 && scrollState != RecyclerView.SCROLL_STATE_IDLE) {
                    int firstVisible = cacheLayoutManager.findFirstVisibleItemPosition();
                    if (lastFirstVisible != firstVisible) {
                        if (videos.size() > 0) {
                            // The bound leaves out the last item. For example, with 5 items only
                            // first-visible positions 0 to 3 are acted on.
                            if (firstVisible >= 0 && firstVisible < videos.size() - 1) {
                                lastFirstVisible = firstVisible;
                                Video video = videos.get(firstVisible);
                                int position = getVideoPosition(video);
                                if (position != -1) {
                                    if (albumAdapter.getSelectedPosition() != position) {
                                        selectPosition(position,false);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });

    }

    /**
     * Returns the album index stored on the video, or -1 for a null video or one without a
     * position.
     */
    private int getVideoPosition(Video video) {
        if (video != null) {
            if (video.getPosition() != -1) {
                return video.getPosition();
            }
        }
        return -1;
    }

    /**
     * Clicks (fromClick true) always select. Scroll-driven calls skip the selection once after a
     * click, but the album list still scrolls.
     */
    private void selectPosition(int position, boolean fromClick) {
        if (fromClick) {
            albumAdapter.setSelectedPosition(position);
        } else {
            if (scrollByClick) {
                scrollByClick = false;
            } else {
                albumAdapter.setSelectedPosition(position);
            }
        }
        smoothScrollAlbumTo(position);
    }

    /**
     * Headers are added before their album's videos, so the first match for an album index is that
     * album's header. The scan stops before the last item and returns -1 when nothing matches.
     */
    private int findVideoIndex(int position) {
        for (int i = 0;i < videos.size() - 1;i ++) {
            Video video = videos.get(i);
            if (video != null) {
                if (video.getPosition() == position) {
                    return i;
                }
            }
        }
        return -1;
    }

    private void scrollCacheToPosition(int position) {
        // An offset of 0 puts the target item flush with the top edge of the list.
        cacheLayoutManager.scrollToPositionWithOffset(position,0);
    }

    private void smoothScrollAlbumTo(int position) {
        // getChildAt takes an index among the attached children, so the adapter position is
        // shifted by the first visible position. For example, position 7 with first visible 4
        // gives child 3. If the row is off screen, the child is null and nothing scrolls.
        View view = albumList.getChildAt(position - albumLayoutManager.findFirstVisibleItemPosition());
        if (view != null) {
            int top = view.getTop();
            // Brings the row's top to the vertical middle of the list. For example, top 900 in a
            // list 1200 tall gives a scroll of 300, leaving the top at 600.
            int offset = top - albumList.getHeight()/2;
            albumList.smoothScrollBy(0,offset);
        }
    }

    @Override
    public void initListeners() {
        // The three reload events call initListeners, so every event-driven reload passes through
        // here.
        loadAlbums();
        super.initListeners();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // albumAdapter is null before bindViews. After that, a reload happens only when no albums
        // are shown.
        if (albumAdapter != null && albumAdapter.getSize() == 0) {
            loadAlbums();
        }
    }

    private void showCacheList(List<Video> list) {
        videoAdapter.replaceItems(list);
        cacheList.setVisibility(View.VISIBLE);
        albumList.setVisibility(View.VISIBLE);
        EventBus.getDefault().post(new FlagEvent(true));
        // An empty albums list leaves whatever album items the adapter already had.
        if (albums != null && !albums.isEmpty()) {
            albumAdapter.replaceItems(albums);
        }
        emptyView.setVisibility(View.GONE);
    }

    public void onEventMainThread(DeleteActionEvent event) {
        if (albumAdapter == null) {
            return;
        }
        // Events of any other type, or events arriving while isLoading() is false, are ignored.
        if (albumAdapter.isLoading() && ("VIDEO".equals(event.type) || "ALBUM".equals(event.type) || "VIDEO_AND_AUDIO".equals(event.type))){
            switch (event.action) {
                case "ACTION_DELETE_ENTER_EDIT":
                    albumAdapter.clearSelection();
                    albumAdapter.setHasMore(true);
                    videoAdapter.setHasMore(true);
                    videoAdapter.notifyDataSetChanged();
                    albumAdapter.notifyDataSetChanged();
                    break;
                case "ACTION_DELETE_ALL_SELECTED":
                    albumAdapter.selectAll();
                    albumAdapter.notifyDataSetChanged();
                    // Posts the new selection count back as ACTION_DELETE_VIDEO_SELECTED with type
                    // ALBUM, so other listeners can refresh their count.
                    EventBus.getDefault().post(new DeleteActionEvent("ACTION_DELETE_VIDEO_SELECTED",albumAdapter.getSelectedCount(),"ALBUM"));
                    break;
                case "ACTION_DELETE_CANCEL_ALL_SELECTED":
                    albumAdapter.clearSelection();
                    albumAdapter.notifyDataSetChanged();
                    EventBus.getDefault().post(new DeleteActionEvent("ACTION_DELETE_VIDEO_SELECTED",albumAdapter.getSelectedCount(),"ALBUM"));
                    break;
                case "ACTION_DELETE_CANCEL":
                    albumAdapter.clearSelection();
                    albumAdapter.setHasMore(false);
                    albumAdapter.notifyDataSetChanged();
                    videoAdapter.setHasMore(false);
                    videoAdapter.notifyDataSetChanged();
                    break;
                case "ACTION_DELETE_CONFIRM":
                    albumAdapter.setHasMore(false);
                    videoAdapter.setHasMore(false);

                    // The selected albums must be read before deleteSelected removes them from the
                    // adapter.
                    List<Album> list = albumAdapter.getSelectedAlbums();
                    // The sticky decoration is replaced with a fresh instance each time the list
                    // contents change, in the same way loadAlbums does it.
                    cacheList.removeItemDecoration(stickyItemDecoration);
                    stickyItemDecoration = new StickyItemDecoration();
                    cacheList.addItemDecoration(stickyItemDecoration);
                    videoAdapter.onDataLoaded(list);
                    albumAdapter.deleteSelected();
                    albumAdapter.clearSelection();
                    albumAdapter.notifyDataSetChanged();
                    // Deleting the last album leads to the same empty state as an empty load: no
                    // decoration, FlagEvent(false) and the empty view shown.
                    if (albumAdapter != null && albumAdapter.getSize() == 0) {
                        cacheList.removeItemDecoration(stickyItemDecoration);
                        VideoCacheUtils.deleteCacheDir(StorageUtils.getCacheDir(AppContext.getApplication(), "Movies"));//如果全部删除，如果有残留缓存，全部删除清空
                        EventBus.getDefault().post(new FlagEvent(false));
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    break;
            }

        }
    }

    public void onEventMainThread(AlbumsDeletedEvent event) {
        // If a load is already running, this reload is dropped rather than queued, because of the
        // loading flag.
        initListeners();
    }

    public void onEventMainThread(AlbumUpdateEvent event) {
        initListeners();
    }

    public void onEventMainThread(VideoReportEvent event) {
        initListeners();
    }

    /**
     * Blocks overlapping queries. It is cleared on the main thread in onNext, onError and
     * onComplete.
     */
    private boolean loading = false;

    private void loadAlbums() {
        if (loading) {
            return;
        }
        loading = true;
        // subscribeOn puts the queries, AlbumVideoLoader and flattenAlbums on the io scheduler.
        // observeOn moves onNext and the terminal callbacks to the main thread, where views are
        // touched.
        Observable.create((ObservableOnSubscribe<List<Album>>)e -> {
            // An empty table is passed on as an empty list, so onNext shows the empty view.
            List<Album> albums = LocalDatabaseHelper.getHelper().getAlbumsDao().queryBuilder().orderBy("update_at", false).query();
            e.onNext(albums);
            e.onComplete();
        }).flatMap((Function<List<Album>,ObservableSource<List<Album>>>)list -> Observable.fromIterable(list)
                .map(new AlbumVideoLoader(this))
                .filter(ProfileAlbumCacheFragment::hasVideos)
                .toList()
                .toObservable()
        )
                .map((Function<List<Album>,List<Video>>)this::buildVideoList)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<List<Video>>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(List<Video> videos) {
                    loading = false;
                    // The empty state clears both adapters and drops the sticky decoration, so no
                    // stale header stays pinned.
                    if (videos == null || videos.size() <= 0) {
                        ProfileAlbumCacheFragment.this.videos = new ArrayList<>();
                        videoAdapter.replaceItems(ProfileAlbumCacheFragment.this.videos);
                        albumAdapter.replaceItems(new ArrayList<Album>());
                        cacheList.removeItemDecoration(stickyItemDecoration);
                        EventBus.getDefault().post(new FlagEvent(false));
                        emptyView.setVisibility(View.VISIBLE);
                        return;
                    }
                    // The field is swapped before showCacheList, so the scroll listener and
                    // findVideoIndex work against the new list.
                    ProfileAlbumCacheFragment.this.videos = videos;
                    cacheList.removeItemDecoration(stickyItemDecoration);
                    stickyItemDecoration = new StickyItemDecoration();
                    cacheList.addItemDecoration(stickyItemDecoration);
                     showCacheList(videos);
                }

                @Override
                public void onError(Throwable e) {
                    loading = false;
                }

                @Override
                public void onComplete() {
                    loading = false;
                }
            });
    }

        private List<Video> buildVideoList(List<Album> albums) {
            return flattenAlbums(albums);
        }

        /**
         * Flattens the albums into one list: each album starts with a header item
         * (item type 10086) followed by its videos.
         */
        private ArrayList<Video> flattenAlbums(List<Album> in) {

            // index counts albums from 0 and goes into every item's position. videoIndex counts
            // real videos across all albums and skips headers. For example, album A with 2 videos
            // and album B with 1 give: header A (position 0), a1 (0, real 0, start), a2 (0, real
            // 1), header B (1), b1 (1, real 2, start).
            ArrayList<Video> out = new ArrayList<>();

            SparseIntArray albumMap = new SparseIntArray();
            Video video;
            List<Video> videos;
            int albumId, videoIndex = -1, index = -1;
            for (Album album : in) {
                ArrayList<Video> videoList = new ArrayList<>();
                    videos = album.getVideos();
                    albumId = album.getId();
                    if (videos != null && videos.size() > 0) {
                        for (Video video1 : videos) {
                            video = video1;
                            // Only the first video of each album id gets a header and a new index.
                            // A repeated album id adds its videos under the current index without
                            // a new header.
                            if (albumMap.get(albumId, -1) == -1) {
                                index++;
                                videoIndex++;
                                albumMap.put(albumId, albumId);
                                // The header copies id, name, image, rank and duration from the
                                // album's first video and carries the album itself.
                                Video header = new Video(video.getId(), video.getName(), video.getImage(),video.getRank(),video.getDuration());
                                header.setPosition(index);
                                header.setAlbum(album);
                                header.setItemType(10086);
                                out.add(header);
                                videoList.add(header);
                                video.setStart(true);
                                video.setPosition(index);
                                video.setRealIndex(videoIndex);
                                out.add(video);
                                videoList.add(video);

                            } else {
                                videoIndex++;
                                video.setRealIndex(videoIndex);
                                video.setPosition(index);
                                video.setStart(false);
                                out.add(video);
                                videoList.add(video);
                            }
                        }
                    // Each album's own list is replaced by its header plus its videos, now with
                    // their positions set.
                    album.setVideos(videoList);
                }
            }
            // Assigned on the io thread, before onNext runs on the main thread.
            ProfileAlbumCacheFragment.this.albums = in;
                return out;
        }

        /**
         * An album is kept only when CollectionUtils.isEmpty on its video list is false.
         */
        private static boolean hasVideos(Album album) {
            if (CollectionUtils.isEmpty(album.getVideos())) {
                return false;
            }
            return true;
        }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in bindViews, so no events reach this fragment once its
        // views are gone.
        EventBus.getDefault().unregister(this);
    }
}
