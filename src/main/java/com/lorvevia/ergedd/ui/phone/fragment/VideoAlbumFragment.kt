/*
 * Shows one category's albums in a paged grid, requesting 20 at a time from AlbumService and
 * adding each page as the user scrolls near the end. The arguments choose the category and tab.
 * initData sets up the grid, the scroll trigger and click routing, sends a show event and starts
 * the first load. The fields pageNum, loading, noMoreData and loadGeneration are shared by the
 * scroll listener, the network callback and the refresh in onVisible that follows a LogoutEvent.
 * When showGame is set, a second request adds recommended entries through adapter.updateGames.
 */
package com.lorvevia.ergedd.ui.phone.fragment

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.NetworkUtils
import com.lorvevia.ergedd.AppContext
import com.lorvevia.ergedd.Preferences
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.api.ApiErrorMessage
import com.lorvevia.ergedd.api.BaseApiListener
import com.lorvevia.ergedd.data.Album
import com.lorvevia.ergedd.data.ChildSongBannerItemModel
import com.lorvevia.ergedd.data.User
import com.lorvevia.ergedd.event.LogoutEvent
import com.lorvevia.ergedd.track.TrackParams
import com.lorvevia.ergedd.ui.base.UIBaseFragment
import com.lorvevia.ergedd.ui.phone.activity.AudiosActivity
import com.lorvevia.ergedd.ui.phone.adapter.VideoAlbumAdapter
import com.lorvevia.ergedd.ui.phone.player.VideoPlayerActivityV5
import com.lorvevia.ergedd.util.ConfigUtils
import com.lorvevia.ergedd.util.DeviceUtils
import com.lorvevia.track.TrackSdk
import com.brironix.ergedd.api.Api
import com.brironix.ergedd.api.ApiClientV2
import com.brironix.ergedd.api.service.AlbumService
import de.greenrobot.event.EventBus

class VideoAlbumFragment : UIBaseFragment(), NetworkUtils.OnNetworkStatusChangedListener {
    private lateinit var rootView: View
    private var sourceKey: String? = null
    private var tabId: Int = 0
    private var tabName: String? = null
    private var categoryId: Int = 0
    private var categoryName: String? = null
    /**
     * Set by onEventMainThread and checked only in onVisible, so a logout reloads the list the
     * next time the fragment becomes visible.
     */
    private var needRefresh: Boolean = false
    private var layoutManager: GridLayoutManager? = null
    /**
     * The 1-based page to request next. It goes up only after a successful response, so a failed
     * page is requested again on the next attempt.
     */
    private var pageNum = 1
    /**
     * Set when a page comes back null or with fewer than 20 albums. After that the scroll listener
     * stops loading until onVisible clears it.
     */
    private var noMoreData: Boolean = false
    /**
     * Keeps only one album request in flight. loadAlbums returns at once while it is true.
     */
    private var loading: Boolean = false
    /**
     * Each request captures this value. onVisible increments it, so callbacks from requests
     * started before a refresh see a mismatch and return without touching any state.
     */
    private var loadGeneration = 0
    private var showGame: Boolean = false
    private var trackPage: String = "home_show"

    // UI
    private var recyclerView: RecyclerView? = null
    private var progressBar: ProgressBar? = null
    private var errorLayout: LinearLayout? = null
    private val adapter = VideoAlbumAdapter()

    override fun getLayoutId(): Int {
        if (DeviceUtils.isLargeScreen(hostActivity)) {
            return R.layout.fragment_album_horizontal
        }
        return R.layout.fragment_album
    }

    override fun createNetworkListener(): NetworkUtils.OnNetworkStatusChangedListener {
        return this
    }

    override fun needNetworkListener() = true

    /**
     * Uses recyclerView, which onCreateView fills through bindViews before calling this, so the
     * setup calls below do not run on a null view.
     */
    override fun initData() {
        if (arguments != null) {
            tabId = requireArguments().getInt("PARAMS_TAB_ID")
            tabName = requireArguments().getString("PARAMS_TAB_NAME")
            categoryId = requireArguments().getInt("PARAMS_CATEGORY_ID")
            categoryName = requireArguments().getString("PARAMS_CATEGORY_NAME")
            showGame = requireArguments().getBoolean("PARAMS_CATEGORY_SHOW_GAME", false)
            trackPage = requireArguments().getString("PARAMS_TRACK_PAGE", "home_show")
        }
        // Star navigation logs a star-specific show event. Every other entry point logs
        // catalog_show under trackPage, tagged "mix" when games are shown.
        if (TrackParams.instance.lastView == "star") {
            TrackSdk.onEvent("function_show", "star.home.show",
                    "tab_" + TrackParams.instance.level + "_" + TrackParams.instance.formatTagValue(TrackParams.instance.tabName),
                    TrackParams.instance.position.toString(),
                    TrackParams.instance.lastView,
                    "star_" + categoryId + "_" + TrackParams.instance.formatTagValue(categoryName), null)
        } else {
            TrackSdk.onEvent(trackPage, "catalog_show",
                    if (showGame) "mix" else null,
                    if (TrackParams.instance.lastView == "sort") TrackParams.instance.sortCode.toString() + "_" + TrackParams.instance.position else TrackParams.instance.position.toString(),
                    TrackParams.instance.lastView,
                    "categoryv2_" + categoryId + "_" + categoryName, null)
        }
        TrackParams.instance.pageIndex = categoryId
        TrackParams.instance.category = categoryName ?: ""
        recyclerView?.setHasFixedSize(true)
        // Three columns on large screens, two otherwise, matching the layout chosen in
        // getLayoutId.
        layoutManager = GridLayoutManager(requireContext(), if (DeviceUtils.isLargeScreen(context)) 3 else 2)
        recyclerView?.layoutManager = layoutManager
        recyclerView?.adapter = adapter
        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (adapter.itemCount == 0) {
                    return
                }
                // Example: with 20 items the count is 20, so a load starts once the last visible
                // index reaches 18 while scrolling down (dy > 0).
                val lastVisibleItem: Int = (layoutManager?.findLastVisibleItemPosition() ?: 0) ?: 0
                val totalItemCount = layoutManager?.itemCount ?: 0
                if (!noMoreData && !loading && lastVisibleItem >= totalItemCount - 2 && dy > 0) {
                    loadAlbums()
                }
            }
        })
        adapter.setItemClickListener { position, view ->
            if (TrackParams.instance.lastView == "star") {
                TrackSdk.onEvent("function_click", "star.home.click", "tab_" + tabId + "_" + TrackParams.instance.formatTagValue(tabName),
                        (position + 1).toString(),
                        "star_" + TrackParams.instance.position,
                        "album_" + adapter.items[position].id + "_" + TrackParams.instance.formatTagValue(adapter.items[position].name), null)
                TrackParams.instance.subIndex = position + 1
            }
            // Albums of type 2 open the audio screen with the album as an extra. All other types
            // go to the video player.
            if (adapter.items[position].type == 2) {
                val context = requireContext()
                val intent = Intent(requireContext(), AudiosActivity::class.java)
                intent.putExtra("KEY_ALBUM", adapter.items[position])
                context.startActivity(intent)
            } else {
                VideoPlayerActivityV5.start3(requireContext(), adapter.items[position])
            }
        }
        loadAlbums()
        if (showGame) loadRecommendAlbums()
    }

    /**
     * Three callers reach this: initData, the scroll listener and onConnected. The loading guard
     * turns overlapping calls into one request.
     */
    private fun loadAlbums() {
        if (loading) {
            return
        }
        loading = true
        val generation = loadGeneration
        val max_plays_count = ConfigUtils.getIntConfig("vc_scp_albums", -1)
        // The grade code is read once and reused for every later page of this fragment.
        if (TextUtils.isEmpty(sourceKey)) {
            sourceKey = Preferences.getInstance(AppContext.getApplication()).getGradeCode()
        }
        val service = ApiClientV2.createService(AlbumService::class.java)
        // The fourth argument is 0 only for a VIP user when vc_scp_albums is set (not -1) and at
        // most the stored VIP play count. Example: config 5 and count 7 give 0; config -1 always
        // gives 1.
        service.getCategoryAlbumPage(categoryId, pageNum, 20, if (User.isVip() && max_plays_count != -1 && ConfigUtils.getIntConfig("vc_scp_albums", -1) <= Preferences.getInstance(this
                        .requireContext()).getVipVideoPlayCount()) {
            0
        } else {
            1
        }, sourceKey!!, "v2").enqueue(object : BaseApiListener<List<Album>>() {
            override fun onApiSuccess(t: List<Album>?) {
                if (generation != loadGeneration) return
                loading = false
                // Incremented before showAlbums, which relies on pageNum being 2 to detect the
                // first page.
                pageNum += 1
                // Example: 20 albums keep paging open, while 13 albums or a null body end it.
                if (t == null || t.size < 20) {
                    noMoreData = true
                }
                if (t != null) {
                    showAlbums(t)
                }
            }

            // pageNum is left unchanged, so a later scroll or a restored connection asks for the
            // same page again.
            override fun onApiFailure(error: ApiErrorMessage?) {
                if (generation != loadGeneration) return
                loading = false
                // Without an error object, no message is shown. The error view replaces the list
                // only when nothing is shown yet.
                if (error != null) {
                    showError(error)
                }
                loading = false
                if (adapter.itemCount == 0) {
                    showErrorView()
                }
            }
        })
    }

    /**
     * Shows the spinner and its container while onConnected retries with an empty list.
     */
    private fun showLoadingState() {
        progressBar?.visibility = View.VISIBLE
        (progressBar?.parent as View).visibility = View.VISIBLE
    }

    /**
     * Used only when a load fails and nothing is listed, so albums already shown are never hidden
     * by an error.
     */
    private fun showErrorView() {
        recyclerView?.visibility = View.GONE
        errorLayout?.visibility = View.VISIBLE
        progressBar?.visibility = View.GONE
        (progressBar?.parent as View?)?.visibility = View.GONE
    }

    private fun showAlbums(albums: List<Album>) {
        // pageNum was already incremented, so 2 means the first page just arrived. The list is
        // replaced rather than appended, which is how the refresh in onVisible (pageNum = 1) drops
        // stale albums.
        if (pageNum == 2) {
            adapter.items.clear()
        }
        adapter.items.addAll(albums)
        adapter.notifyDataSetChanged()
        recyclerView?.visibility = View.VISIBLE
        errorLayout?.visibility = View.GONE
        progressBar?.visibility = View.GONE
        (progressBar?.parent as View?)?.visibility = View.GONE
    }

    /**
     * Runs once from initData. Failures and empty results are ignored, so the grid shows only
     * albums in that case.
     */
    private fun loadRecommendAlbums() {
        Api.getCourseService().getExposeCourses().enqueue(object : BaseApiListener<List<ChildSongBannerItemModel>>() {
            override fun onApiSuccess(t: List<ChildSongBannerItemModel>?) {
                if (t == null || t.isEmpty()) {
                    return
                }
                // Removes game links that older devices cannot open before the adapter adds the
                // entries next to the albums.
                var models = filterGameItems(t)
                adapter.updateGames(models, tabId, tabName)
            }

            override fun onApiFailure(error: ApiErrorMessage) {
            }
        })
    }

    /**
     * The refresh order matters. Bumping the generation mutes any request still in flight, and
     * clearing loading stops that request from blocking this one. Resetting pageNum makes
     * showAlbums replace the list instead of appending.
     */
    override fun onVisible() {
        super.onVisible()
        if (needRefresh) {
            loadGeneration += 1
            loading = false
            noMoreData = false
            pageNum = 1
            loadAlbums()
        }
        needRefresh = false
        // Sets the tracking context to this category again each time the fragment is shown,
        // because another fragment may have changed it.
        TrackParams.instance.pageIndex = categoryId
        TrackParams.instance.category = categoryName ?: ""
    }

    override fun onInvisible() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Returns the view inflated earlier when the fragment's view is recreated, so initData
        // runs once per instance and does not add a second scroll listener or repeat the first
        // load.
        if (::rootView.isInitialized) return getRootView()
        val root = inflater.inflate(getLayoutId(), container, false)
        setRootView(root)
        initViews()
        bindViews(getRootView())
        initData()
        return getRootView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Marks the view as created without doing more setup, because everything is done in
        // onCreateView.
        viewCreated = true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in onCreate, so the fragment stops receiving LogoutEvent
        // once destroyed.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun bindViews(view: View) {
        recyclerView = view.findViewById(R.id.rv_songlist_fragment_lists)
        progressBar = view.findViewById(R.id.pbar_network_error_loading)
        errorLayout = view.findViewById(R.id.img_network_error_layout)
    }

    override fun initListeners() {
        adapter.notifyDataSetChanged()
        super.initListeners()
    }

    /**
     * The greenrobot EventBus calls this on the main thread because of the onEventMainThread name.
     * It only sets a flag so the reload waits until the fragment is visible.
     */
    fun onEventMainThread(event: LogoutEvent) {
        needRefresh = true
    }

    fun setRootView(rootView: View) {
        this.rootView = rootView
    }

    fun getRootView(): View {
        return rootView
    }

    /**
     * Retries only when nothing is listed, such as after a failed first load. When the list has
     * items, later pages still load through scrolling.
     */
    override fun onConnected(networkType: NetworkUtils.NetworkType) {
        if (isDetached) {
            return
        }
        if (adapter.itemCount == 0) {
            showLoadingState()
            loadAlbums()
        }
    }

    override fun onDisconnected() {
    }

    // Drops game entries on devices older than Android N
    private fun filterGameItems(originItems: List<ChildSongBannerItemModel>): List<ChildSongBannerItemModel> {
        // The loop reads the original list and removes from a copy, so the list being iterated
        // never changes. Entries are dropped only when the scheme contains gameTransitPage and the
        // device is below Android N.
        var models = mutableListOf<ChildSongBannerItemModel>()
        models.addAll(originItems)
        for (origin in originItems) {
            if (origin != null) {
                val scheme = origin.scheme
                if (!TextUtils.isEmpty(scheme) && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    if (scheme!!.contains("gameTransitPage")) {
                        models.remove(origin)
                    }
                }
            }
        }
        return models
    }

    companion object {
    }
}
