/*
 * Shows the user's liked albums in a paged grid, with loading, empty and content states. initData
 * shows the loading view and calls loadPage(true). Scrolling to the bottom increments pageIndex
 * and calls loadPage(false), and each result either replaces or extends the adapter's list.
 * EventBus events, from registration in onCreate until onDestroy, drive reloads, edit mode,
 * selection and batch deletion. A successful delete reloads from page one. LoopEvent carries
 * whether the empty view is showing: true when it is, false when content is.
 */
package com.lorvevia.ergedd.ui.phone.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.MemoryCategory
import com.lorvevia.ergedd.Preferences
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.api.ApiErrorMessage
import com.lorvevia.ergedd.api.BaseApiListener
import com.lorvevia.ergedd.data.Album
import com.lorvevia.ergedd.data.RequestUIState
import com.lorvevia.ergedd.event.ActionEvent2
import com.lorvevia.ergedd.event.ClearStateEvent
import com.lorvevia.ergedd.event.ContentChangeEvent
import com.lorvevia.ergedd.event.HideEditModeEvent
import com.lorvevia.ergedd.event.LoopEvent
import com.lorvevia.ergedd.event.RefreshEvent
import com.lorvevia.ergedd.event.ShowEditModeEvent
import com.lorvevia.ergedd.event.StateEvent
import com.lorvevia.ergedd.event.VisibilityEvent
import com.lorvevia.ergedd.router.UrlRouter
import com.lorvevia.ergedd.track.TrackParams
import com.lorvevia.ergedd.ui.base.UIBaseFragment
import com.lorvevia.ergedd.ui.phone.activity.ChildModeActivity
import com.lorvevia.ergedd.ui.phone.adapter.CollectionAdapter
import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemClickListener
import com.lorvevia.ergedd.util.DeviceUtils
import com.lorvevia.ergedd.util.ToastUtil
import com.lorvevia.ergedd.util.Utility
import com.lorvevia.ergedd.view.CommonTextView
import com.lorvevia.ergedd.view.FilmListMineDeleteView
import com.lorvevia.track.TrackSdk
import com.brironix.ergedd.api.ApiClientV2
import com.brironix.ergedd.api.service.AlbumService
import de.greenrobot.event.EventBus

class CollectionFragment: UIBaseFragment() {

    private var resumed = false
    private var recyclerView: RecyclerView? = null
    private var loadingBar: ProgressBar? = null
    private var errorLayout: LinearLayout? = null
    private var errorText: CommonTextView? = null
    private var errorTitle: CommonTextView? = null
    private var errorImage: ImageView? = null
    private var editView: FilmListMineDeleteView? = null
    private var childModeButton: TextView? = null
    private var scrollView: NestedScrollView? = null

    /**
     * Set once a page comes back with fewer than 21 albums or none, and cleared only by a refresh;
     * while set, the scroll listener starts no more loads.
     */
    private var noMoreData = false
    private var paused = false
    /**
     * One-based page number sent to getLikedAlbums. The scroll listener increments it before
     * loading, a failed scroll load decrements it again, and a refresh resets it to 1.
     */
    private var pageIndex = 1

    private val adapter = CollectionAdapter()

    /**
     * isLoading is true while a request is in flight; isLoaded becomes true only after a non-empty
     * page has been put into the adapter.
     */
    private val requestState = RequestUIState()

    fun showToast(msg: String) {
        ToastUtil.showNonEmptyCenterToast(msg)
    }

    /**
     * Reloads the whole list from page one, so the deleted albums drop out of the adapter instead
     * of staying until the next refresh.
     */
    fun onDeleteSuccess() {
        ToastUtil.showCenterToastResSafe(R.string.film_delete_success)
        EventBus.getDefault().post(ActionEvent2("ACTION_DELETE_COMPLETE"))
        initData()
    }

    /**
     * True only when no request is running and no page has been applied since the last request
     * started. The failure path uses it to decide whether to show the empty view.
     */
    private fun isIdle() : Boolean {
        return !requestState.isLoading && !requestState.isLoaded
    }

    private fun isErrorLayoutVisible() : Boolean {
        return errorLayout?.visibility == View.VISIBLE
    }

    override fun onLazyAfterView() {
        super.onLazyAfterView()
    }

    /**
     * Fetches one page of 21 liked albums. A refresh restarts at page 1, while a scroll load uses
     * the pageIndex the scroll listener already advanced.
     */
    private fun loadPage(refresh: Boolean) {
        if (!refresh && requestState.isLoading) {
            return
        }
        if (!refresh && requestState.isLoading) {
            return
        }
        // Set before the request is queued so a second scroll load returns early until this one
        // finishes; a refresh still goes ahead. isLoaded is cleared so isIdle() reflects this request.
        requestState.isLoading = true
        requestState.isLoaded = false
        // A refresh forgets earlier paging, so a list that had reached its end can load further
        // pages again.
        if (refresh) {
            pageIndex = 1
            noMoreData = false
        }

        ApiClientV2.createService(AlbumService::class.java).getLikedAlbums(pageIndex, 21).enqueue(object : BaseApiListener<List<Album>>() {
            override fun onApiSuccess(data: List<Album>?) {
                onListLoaded(data)
            }

            // On a failed scroll load the page number steps back, so the next scroll to the bottom
            // asks for the same page. For example, a failed page 3 leaves pageIndex at 2, and the
            // next scroll raises it to 3 again.
            override fun onApiFailure(error: ApiErrorMessage?) {
                requestState.isLoading = false
                if (!refresh) pageIndex--
                if (refresh || adapter.itemCount == 0) {
                    showEmptyIfIdle()
                }
            }

            fun onListLoaded(albums: List<Album>?) {
                requestState.isLoading = false
                // An empty page ends paging; only a refresh then switches to the empty view, and
                // isLoaded stays false.
                if (albums == null || albums.size == 0) {
                    noMoreData = true
                    if (refresh) {
                        showEmptyView()
                    }
                    return
                }
                // A short page is the last one. For example, 15 albums set noMoreData, while
                // exactly 21 leave it clear so that another page is tried.
                if (albums.size < 21) {
                    noMoreData = true
                }
                if (albums.isEmpty()) {
                    return
                }
                requestState.isLoaded = (true)
                // A refresh, or an adapter with no items, replaces the list; otherwise the page is
                // appended after the items already shown.
                if (refresh || adapter.itemCount == 0) {
                    adapter.setAlbums(albums)
                } else {
                    adapter.appendAlbums(albums)
                }
                showContentView()
            }

        })
    }

    private fun showEmptyIfIdle() {
        if (isIdle()) {
            showEmptyView()
        }
    }

    /**
     * Hides the loading bar's parent as well, so no empty loading container is left over the grid.
     */
    private fun showContentView() {
        errorLayout?.visibility = View.GONE
        loadingBar?.visibility = View.GONE
        (loadingBar?.parent as? View)?.visibility = View.GONE
        recyclerView?.visibility = View.VISIBLE
        childModeButton?.visibility = View.VISIBLE
        // LoopEvent(false) while content is shown and LoopEvent(true) with the empty view.
        // onVisible re-posts the current state from the error layout's visibility.
        EventBus.getDefault().post(LoopEvent(false))
    }

    /**
     * Fills the shared error layout with the empty-collection title, text and image, and hides the
     * grid and the child-mode button.
     */
    private fun showEmptyView() {
        errorTitle?.visibility = View.VISIBLE
        errorTitle?.setText(R.string.collection_empty_title)
        errorText?.setText(R.string.collection_empty_desc)
        errorImage?.setImageResource(R.drawable.collection_empty)
        errorLayout?.visibility = View.VISIBLE
        loadingBar?.visibility = View.GONE
        (loadingBar?.parent as? View)?.visibility = View.GONE
        recyclerView?.visibility = View.GONE
        childModeButton?.visibility = View.GONE
        EventBus.getDefault().post(LoopEvent(true))
    }

    /**
     * Leaves the grid and the child-mode button as they were, so a reload shows the loading bar
     * without first hiding the current items.
     */
    private fun showLoadingView() {
        errorLayout?.visibility = View.GONE
        loadingBar?.visibility = View.VISIBLE
        (loadingBar?.parent as? View)?.visibility = View.VISIBLE
    }

    /**
     * Builds a comma-separated id list for a single unlike request. For example, ids 5 and 9 give
     * "5,9," and then "5,9" once the trailing comma is cut off. Nothing is sent when no album is
     * selected.
     */
    private fun deleteSelected() {
        val albums = adapter.getSelectedAlbums()
        if (albums != null && albums.size > 0) {
            var ids = ""
            for (album in albums) {
                ids += album.id
                ids += ","
            }
            if (!TextUtils.isEmpty(ids)) {
                ids = ids.substring(0, ids.length - 1)
                ApiClientV2.createService(AlbumService::class.java).batchUnlikeAlbums(ids).enqueue(object : BaseApiListener<Void>() {
                    override fun onApiSuccess(data: Void?) {
                        onDeleteSuccess()
                    }

                    override fun onApiFailure(error: ApiErrorMessage?) {
                        // The server's message replaces the default text whenever the failure
                        // comes with an error object.
                        var msg: String = hostActivity.getString(R.string.delete_fail)
                        if (error != null) {
                            msg = error.message
                        }
                        showToast(msg)
                    }
                })
            }
        }
    }

    /**
     * Re-posts the current loop state each time the fragment becomes visible, taken from whether
     * the empty view is showing.
     */
    override fun onVisible() {
        super.onVisible()
        EventBus.getDefault().post(LoopEvent(isErrorLayoutVisible()))
        TrackSdk.onEvent("function_show", "collection.history.show", "collection", TrackParams.subTitle, null)
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // Raises Glide's memory category for the lifetime of the host activity's Glide instance
        // while this grid of album images is used.
        Glide.get(hostActivity).setMemoryCategory(MemoryCategory.HIGH)
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The isRegistered check keeps unregister from running for a subscriber that is not
        // registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    fun onEventMainThread(event: ContentChangeEvent) {
        initData()
    }

    override fun onPause() {
        super.onPause()
        paused = true
        resumed = false
    }

    override fun onResume() {
        super.onResume()
        resumed = true
        paused = false
    }

    /**
     * Large screens get the horizontal layout; both layouts must supply every view id that
     * bindViews looks up.
     */
    override fun getLayoutId(): Int {
        if (DeviceUtils.isLargeScreen(hostActivity)) {
            return R.layout.fragment_collection_horizontal
        } else {
            return R.layout.fragment_collection
        }
    }

    override fun initData() {
        showLoadingView()
        loadPage(true)
    }

    override fun bindViews(containerView: View) {
        scrollView = containerView.findViewById(R.id.scroll_view)
        scrollView?.run {
            // Load the next page once scrolled to the bottom
            setOnScrollChangeListener { v: NestedScrollView, _, scrollY: Int, _, oldScrollY: Int ->
                val atBottom = scrollY == (v.getChildAt(0).measuredHeight - v.measuredHeight)
                // The isLoading check stops one page from being requested twice while repeated
                // scroll callbacks arrive at the bottom.
                if (atBottom && !noMoreData && !requestState.isLoading) {
                    pageIndex++
                    loadPage(false)
                }
            }
        }

        recyclerView = containerView.findViewById(R.id.rcyStudyPlan)
        childModeButton = containerView.findViewById(R.id.collection_child_mode)
        // Switching to child mode saves the preference, opens ChildModeActivity with argument 1
        // and finishes the host activity.
        childModeButton?.setOnClickListener {
            TrackSdk.onEvent("function_click", "mode.change.click", "0", null, null)
            Preferences.getInstance(hostActivity).setPlayShowChildMode(true)
            ChildModeActivity.launch(hostActivity, 1)
            hostActivity.finish()
        }
        loadingBar = containerView.findViewById(R.id.pbar_network_error_loading)
        errorLayout = containerView.findViewById(R.id.img_network_error_layout)
        errorText = containerView.findViewById(R.id.text_network_error)
        errorTitle = containerView.findViewById(R.id.title_network_error)
        errorImage = containerView.findViewById(R.id.img_network_error_default)
        editView = containerView.findViewById(R.id.edit_view)
        // Three columns per row; loading 21 albums per page fills seven full rows.
        recyclerView?.layoutManager = GridLayoutManager(requireContext(), 3)
        recyclerView?.adapter = adapter
        adapter.listener = AlbumItemClickListener()
    }

    /**
     * Visibility, refresh and clear-state events all reload from page one through initData.
     */
    fun onEventMainThread(event: VisibilityEvent?) {
        initData()
    }

    fun onEventMainThread(event: RefreshEvent?) {
        initData()
    }

    fun onEventMainThread(event: ClearStateEvent?) {
        initData()
    }

    /**
     * Leaving edit mode resets the edit view's selection display, hides it and clears the
     * adapter's selection.
     */
    fun onEventMainThread(event: HideEditModeEvent) {
        editView?.resetSelectState()
        editView?.visibility = View.GONE
        adapter.clearSelection()
    }

    fun onEventMainThread(event: ShowEditModeEvent) {
        editView?.visibility = View.VISIBLE
        adapter.setEditMode(true)
    }

    /**
     * ActionEvent2 carries select-all, deselect-all and delete-confirm commands for the current
     * selection; other actions are ignored.
     */
    fun onEventMainThread(event: ActionEvent2) {
        when (event.action) {
            "ACTION_CANCEL_ALL_SELECTED" -> {
                adapter.deselectAll()
            }
            "ACTION_ALL_SELECTED" -> {
                adapter.selectAll()
            }
            "ACTION_DELETE_CONFIRM" -> {
                deleteSelected()
                TrackSdk.onEvent("sheet", "sheet.remove.click", null, null,null);
            }
            else -> {}
        }
    }

    /**
     * Maps the adapter's selection status onto the edit view. Part-selected and all-unselected
     * both pass true to setSelectAllImg, while only all-unselected passes true to setSelectState.
     */
    fun onEventMainThread(event: StateEvent) {
        when (event.status) {
            "ACTION_PART_SELECTED" -> {
                editView?.setSelectAllImg(true)
                editView?.setSelectState(false)
            }
            "ACTION_ALL_SELECTED" -> {
                editView?.setSelectAllImg(false)
                editView?.setSelectState(false)
            }
            "ACTION_ALL_UNSELECTED" -> {
                editView?.setSelectAllImg(true)
                editView?.setSelectState(true)
            }
            else -> {}
        }
    }

    /**
     * Casts each clicked item to Album, so an item of any other type throws a ClassCastException.
     */
    class AlbumItemClickListener: ItemClickListener {

        override fun onItemClick(view: View?, data: Any?, albumPosition: Int, tagPosition: Int) {
            playAlbum(view, data as Album, albumPosition, tagPosition)
        }

        fun playAlbum(view: View?, data: Album, albumPosition: Int, tagPosition: Int) {
            Utility.handleViewClick(view)
            // Opens the video route for the clicked album's id, with videoId fixed at 0.
            UrlRouter.openUrl("app://router.example/home/video?videoId=0&albumId=${data.id}")
        }
    }
}
