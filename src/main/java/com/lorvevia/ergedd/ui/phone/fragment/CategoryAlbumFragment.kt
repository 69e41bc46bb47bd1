/*
 * Shows one category's albums in a grid and loads them 20 at a time from
 * AlbumService.getTagAlbums. initData reads the category from the arguments, sets up the grid, the
 * scroll listener and the click handler, then loads the first page. Later pages load when the user
 * scrolls near the end. A reconnect while the list is empty also loads, and so does the fragment
 * becoming visible after a logout. The fields page, isLastPage and isRequesting are shared by the
 * scroll listener, loadAlbums and its callback. isRequesting lets only one request run at a time,
 * and page holds the next page to fetch.
 */
package com.lorvevia.ergedd.ui.phone.fragment

import android.content.Intent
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
import com.brironix.ergedd.api.ApiClientV2
import com.brironix.ergedd.api.service.AlbumService
import de.greenrobot.event.EventBus

/**
 * Implements NetworkUtils.OnNetworkStatusChangedListener so it can return itself from createNetworkListener and get
 * network-change callbacks through onConnected().
 */
class CategoryAlbumFragment : UIBaseFragment(), NetworkUtils.OnNetworkStatusChangedListener {
    lateinit var rootView: View
    private var recyclerView: RecyclerView? = null
    private var progressBar: ProgressBar? = null
    private var errorLayout: LinearLayout? = null
    private val adapter = VideoAlbumAdapter()
    private var layoutManager: GridLayoutManager? = null
    /**
     * Read from the PARAMS_CATEGORY_ID argument and sent as the tag id of every request; stays 0
     * when the fragment has no arguments.
     */
    private var categoryId = 0
    /**
     * Next page to request, starting at 1; handleAlbums advances it only on success, so a failed
     * page is requested again on the next trigger.
     */
    private var page: Int = 1
    /**
     * Set once a response has fewer than 20 albums or none; it stops the scroll listener from
     * loading more until onVisible resets it after a logout.
     */
    private var isLastPage: Boolean = false
    /**
     * True from the start of loadAlbums until its success or failure callback runs; both
     * loadAlbums and the scroll listener check it.
     */
    private var isRequesting: Boolean = false

    //是否需要刷新
    private var needsRefresh = false

    /**
     * Filled lazily from the gradeCode preference in loadAlbums and then reused for later pages.
     */
    private var userId: String? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // A second onCreateView on the same instance returns the existing view, so the listeners
        // and the first load in initData are not set up twice.
        if (::rootView.isInitialized) {
            return rootView
        }
        rootView = inflater.inflate(layoutId, container, false)
        initViews()
        bindViews(rootView)
        initData()
        return rootView
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_album
    }

    override fun bindViews(view: View) {
        recyclerView = view.findViewById(R.id.rv_songlist_fragment_lists)
        progressBar = view.findViewById(R.id.pbar_network_error_loading)
        errorLayout = view.findViewById(R.id.img_network_error_layout)
    }

    override fun initData() {
        if (arguments != null) {
            categoryId = requireArguments().getInt("PARAMS_CATEGORY_ID")
            categoryName = requireArguments().getString("PARAMS_CATEGORY_NAME")
        }
        val track = TrackParams
        TrackSdk.onEvent(
            "function_show",
            "classify.home.show",
            "tab_" + track.level + "_" + track.truncate(track.itemId),
            track.position.toString(),
            track.lastView,
            "classify_${categoryId}_${track.truncate(categoryName)}",
            null
        )

        recyclerView?.setHasFixedSize(true)
        // Four columns on a large screen, two otherwise.
        layoutManager = GridLayoutManager(
            requireContext(),
            if (DeviceUtils.isLargeScreen(context)) 4 else 2
        )
        recyclerView?.layoutManager = layoutManager
        recyclerView?.adapter = adapter
        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                if (adapter.itemCount == 0) {
                    return
                }
                // With 20 items loaded, lastMin is 18, so a downward scroll that shows position 18
                // or 19 requests the next page; dy > 0 ignores upward scrolls and layout passes
                // with no movement.
                val lastVisiblePosition = layoutManager?.findLastVisibleItemPosition() ?: 0
                val itemCount = layoutManager?.itemCount ?: 0
                val lastMin = itemCount - 2
                if (isLastPage) {
                    return
                }

                if (isRequesting) {
                    return
                }

                if (lastVisiblePosition >= lastMin && dy > 0) {
                    loadAlbums()
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

            }
        })
        adapter.setItemClickListener { position, view ->
            val t = TrackParams
            val levelId = "tab_" + t.level + "_" + t.truncate(t.itemId)
            TrackSdk.onEvent(
                "function_click",
                "classify.home.click",
                levelId,
                (position + 1).toString(),
                "calssify_" + t.position.toString(),
                "album_" + adapter.items[position].id + "_" + t.truncate(adapter.items[position].name),
                null
            )
            // Stores the 1-based position of the clicked album in TrackParams.
            t.subIndex = position + 1

            // Albums of type 2 open AudiosActivity with the album as an extra; any other type goes
            // to the video player.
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
    }

    override fun createNetworkListener(): NetworkUtils.OnNetworkStatusChangedListener? {
        return this
    }

    override fun needNetworkListener(): Boolean {
        return true
    }

    /**
     * Reloads only when nothing has been shown yet, so a reconnect does not refetch a list that
     * already has items.
     */
    override fun onConnected(networkType: NetworkUtils.NetworkType) {
        if (isDetached) {
            return
        }
        if (adapter.itemCount == 0) {
            showLoading()
            loadAlbums()
        }
    }

    override fun onDisconnected() {
    }

    private var categoryName: String? = null

    override fun onVisible() {
        super.onVisible()
        // After a logout the list restarts at page 1; the old items stay on screen until
        // showAlbums clears them when that first page arrives.
        if (needsRefresh) {
            page = 1
            isLastPage = false
            loadAlbums()
        }
        needsRefresh = false
        // Runs on every visibility, so TrackParams carries this fragment's category id and name
        // while it is shown.
        TrackParams.apply {
            this.pageIndex = categoryId
            this.category = categoryName ?: ""
        }
    }

    override fun onInvisible() {
    }


    private fun loadAlbums() {
        if (isRequesting) {
            return
        }
        isRequesting = true
        val configUtils = ConfigUtils
        // Config value, -1 when unset; together with the VIP status and vipVideoPlayCount it
        // decides the isVip flag sent with the request.
        val albumCount: Int = configUtils.getIntConfig("vc_scp_albums", -1)
        if (TextUtils.isEmpty(userId)) {
            userId = Preferences.getInstance(AppContext.getApplication()).gradeCode
        }
        val service = ApiClientV2.create(AlbumService::class.java)
        // Stays 1 unless the user is a VIP, the config value is set, and the stored
        // vipVideoPlayCount has reached it; e.g. a config of 5 with a count of 5 or more sends 0.
        var isVip = 1
        if (User.isVip() && albumCount != -1 && configUtils.getIntConfig(
                "vc_scp_albums",
                -1
            ) <= Preferences.getInstance(requireContext()).vipVideoPlayCount
        ) {
            isVip = 0
        }
        // Requests 20 albums per page; userId!! throws if the gradeCode preference gave null.
        service.getTagAlbums(categoryId, page, 20, isVip, userId!!)
            .enqueue(object : BaseApiListener<List<Album>>() {

                override fun onApiSuccess(data: List<Album>?) {
                    handleAlbums(data)
                }

                private fun handleAlbums(albums: List<Album>?) {
                    isRequesting = false
                    // page is advanced before showAlbums reads it: once the first page arrives
                    // page is 2, which is how showAlbums knows to clear the old items.
                    page++
                    if (albums == null || albums.size < 20) {
                        // A short page ends paging: page 1 with 20 albums leaves more to load,
                        // while a later page with 7 albums or a null body marks the end.
                        isLastPage = true
                    }
                    albums?.let { it1 -> showAlbums(it1) }
                }

                override fun onApiFailure(error: ApiErrorMessage?) {
                    isRequesting = false
                    // The message is shown only for a non-null error, but the error state depends
                    // only on the adapter being empty, so a failed later page keeps the loaded
                    // items visible.
                    if (error != null) {
                        showError(error)
                    }
                    isRequesting = false
                    if (adapter.itemCount == 0) {
                        showErrorState()
                    }
                }
            })
    }

    /**
     * Hides the list and both the progress bar and its parent container, leaving errorLayout as
     * the only visible part.
     */
    private fun showErrorState() {
        recyclerView?.visibility = View.GONE
        errorLayout?.visibility = View.VISIBLE
        progressBar?.visibility = View.GONE
        (progressBar?.parent as View?)?.visibility = View.GONE
    }

    private fun showLoading() {
        progressBar?.visibility = View.VISIBLE
        (progressBar?.parent as View).visibility = View.VISIBLE
    }

    private fun showAlbums(albums: List<Album>) {
        //第一页数据返回时先清空旧数据
        if (page == 2) {
            // page is 2 only right after page 1 has loaded, so a first load or a refresh replaces
            // the list and later pages append to it.
            adapter.items.clear()
        }
        adapter.items.addAll(albums)
        adapter.notifyDataSetChanged()

        recyclerView?.visibility = View.VISIBLE
        errorLayout?.visibility = View.GONE
        progressBar?.visibility = View.GONE
        (progressBar?.parent as View?)?.visibility = View.GONE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered from onCreate to onDestroy, so a logout is recorded even while the fragment
        // is not visible.
        EventBus.getDefault().register(this)
    }


    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * EventBus delivers this on the main thread through the onEventMainThread naming convention;
     * it only marks the list stale, and the reload waits for onVisible.
     */
    fun onEventMainThread(event: LogoutEvent) {
        needsRefresh = true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        viewCreated = true
    }

    override fun initListeners() {
        adapter?.notifyDataSetChanged()
        super.initListeners()
    }

    companion object {

    }
}
