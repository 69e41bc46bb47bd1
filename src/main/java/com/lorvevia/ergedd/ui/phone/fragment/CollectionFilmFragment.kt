/*
 * Lists the user's liked study sheets, 20 per page from StudyApi.getLikedStudySheets, as a single
 * column or as a two-column grid on large screens. initData shows the progress view and calls
 * loadData(true), and four EventBus handlers also call it, so each of those events reloads from
 * page 1. Scrolling to the bottom advances page and calls loadData(false) to append. requestState
 * records whether a request is running and whether the last one produced items. Together with page
 * and isLastPage, it decides whether the progress, content or empty view is shown. Item clicks
 * open a detail screen, while the more-film view and the adapter's second listener open the path
 * list.
 */
package com.lorvevia.ergedd.ui.phone.fragment

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.MemoryCategory
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.api.ApiErrorMessage
import com.lorvevia.ergedd.api.BaseApiListener
import com.lorvevia.ergedd.data.FilmCollectionData
import com.lorvevia.ergedd.data.RequestUIState
import com.lorvevia.ergedd.event.ClearStateEvent
import com.lorvevia.ergedd.event.CollectionChangedEvent2
import com.lorvevia.ergedd.event.RefreshEvent
import com.lorvevia.ergedd.event.VisibilityEvent
import com.lorvevia.ergedd.track.TrackParams
import com.lorvevia.ergedd.ui.base.UIBaseFragment
import com.lorvevia.ergedd.ui.phone.activity.BabyLevelDetailActivity
import com.lorvevia.ergedd.ui.phone.activity.PathListActivity
import com.lorvevia.ergedd.ui.phone.adapter.CollectionFilmAdapter
import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemClickListener
import com.lorvevia.ergedd.util.DeviceUtils
import com.lorvevia.ergedd.util.Utility
import com.lorvevia.track.TrackSdk
import com.brironix.ergedd.api.ApiClientV2
import com.brironix.ergedd.api.service.StudyApi
import de.greenrobot.event.EventBus

class CollectionFilmFragment : UIBaseFragment() {
    private var recyclerView: RecyclerView? = null

    private var progressBar: ProgressBar? = null
    private var emptyView: LinearLayout? = null
    private var moreFilmView: TextView? = null
    /**
     * Large screens use a separate layout, matched by the two-column grid that bindViews sets up.
     */
    override fun getLayoutId(): Int {
        return if (DeviceUtils.isLargeScreen(hostActivity)) {
            R.layout.fragment_collection_film_horizontal
        } else {
            R.layout.fragment_collection_film
        }
    }

    private val adapter = CollectionFilmAdapter()
    /**
     * Next page to fetch; the scroll listener raises it before loadData(false), and a failed later
     * page lowers it again so the same page is retried.
     */
    private var page: Int = 1
    /**
     * Set when a page returns fewer than 20 sheets or none; only loadData(true) clears it.
     */
    private var isLastPage: Boolean = false
    override fun bindViews(containerView: View) {
        recyclerView = containerView.findViewById(R.id.rcyStudyPlan)
        progressBar = containerView.findViewById(R.id.pbar_network_error_loading)
        emptyView = containerView.findViewById(R.id.empty_view)
        moreFilmView = containerView.findViewById(R.id.more_film)
        moreFilmView?.setOnClickListener {
            openPathList()
        }

        if (DeviceUtils.isLargeScreen(hostActivity)) {
            recyclerView?.layoutManager = GridLayoutManager(requireContext(), 2)
        } else {
            recyclerView?.layoutManager = LinearLayoutManager(requireContext())
        }
        recyclerView?.adapter = adapter
        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (adapter.itemCount == 0) {
                    return
                }


                if (isLastPage) {
                    return
                }

                // Checked here so page is not raised while a request runs, because loadData would
                // return early and the skipped page would never be fetched.
                if (requestState.isLoading) {
                    return
                }
                // canScrollVertically(1) is false once the list is at its bottom; dy > 0 limits
                // this to downward scrolls.
                if (!recyclerView.canScrollVertically(1) && dy > 0) {
                    page++
                    loadData(false)
                }
            }
        })
        val itemClickListener: ItemClickListener = object : ItemClickListener {
            override fun onItemClick(view: View, item: Any?, position: Int, gid: Int) {
                view.let { it -> Utility.handleClick(it) }
                val film: FilmCollectionData = item as FilmCollectionData
                val id: Int = film.id
                val name: String = film.name
                BabyLevelDetailActivity.start(this@CollectionFilmFragment.context, id, name, false, false)
            }
        }
        adapter.itemListener = itemClickListener
        // The adapter's second listener ignores which item was clicked and opens the same path
        // list as moreFilmView.
        adapter.setMClickListener(object : ItemClickListener {
            override fun onItemClick(view: View, item: Any?, position: Int, gid: Int) {
                Utility.handleClick(view)
                openPathList()
            }
        })
    }

    /**
     * isLoading blocks overlapping paging requests; isLoaded records whether the latest request
     * produced items or a later page failed.
     */
    private val requestState = RequestUIState()
    /**
     * refresh = true reloads from page 1 and re-enables paging. A call made while a request is in
     * flight returns at once, unless it is a forced reload.
     */
    private fun loadData(refresh: Boolean) {
        if (!refresh && requestState.isLoading) {
            return
        }
        if (!refresh && requestState.isLoading) {
            return
        }
        requestState.isLoading = true
        // Cleared at the start of every request. A failed later page sets it back, so only a
        // failed reload makes isRequestIdle true.
        requestState.isLoaded = false
        if (refresh) {
            page = 1
            isLastPage = false
        }
        val api: StudyApi = ApiClientV2.create(StudyApi::class.java)
        api.getLikedStudySheets(page, 20).enqueue(object : BaseApiListener<List<FilmCollectionData>>() {
            private fun handleSheets(sheets: List<FilmCollectionData>?) {
                requestState.isLoading = false
                // Only an empty first page shows the empty view; an empty later page just ends
                // paging and leaves the list as it is, with isLoaded still false.
                if ((sheets == null || sheets.size == 0) && refresh) {
                    isLastPage = true
                    showErrorState()
                    return
                }
                if (sheets == null || sheets.size < 20) {
                    isLastPage = true
                }
                if (sheets != null && !sheets.isEmpty()) {
                    requestState.isLoaded = true
                    // Replaces the list on a reload or when it is empty, otherwise appends; e.g. a
                    // reload with 20 sheets shows 20, then a next page of 7 makes 27 and sets
                    // isLastPage.
                    if (refresh || adapter.itemCount == 0) {
                        adapter.setFilms(sheets)
                    } else {
                        adapter.appendFilms(sheets)
                    }
                    showContentState()
                }
            }

            override fun onApiSuccess(data: List<FilmCollectionData>?) {
                handleSheets(data)
            }

            override fun onApiFailure(error: ApiErrorMessage?) {
                requestState.isLoading = false
                // A failed later page only undoes the scroll listener's page++ and keeps the items
                // shown; e.g. a failure while fetching page 3 leaves page at 2, so the next bottom
                // scroll asks for 3 again.
                if (!refresh) {
                    page--
                    requestState.isLoaded = true
                    return
                }
                showEmptyIfIdle()
            }
        })
    }

    private fun showEmptyIfIdle() {
        if (isRequestIdle) {
            showErrorState()
        }
    }

    override fun initData() {
        showProgress()
        loadData(true)
    }

    private val isRequestIdle: Boolean
        get() = !requestState.isLoading && !requestState.isLoaded

    /**
     * Each of the three view-state methods sets the progress bar and its parent container
     * together; only showContentState and showErrorState touch recyclerView, so it keeps its
     * previous visibility while loading.
     */
    private fun showProgress() {
        emptyView?.visibility = View.GONE
        progressBar?.visibility = View.VISIBLE
        (progressBar?.parent as View?)?.visibility = View.VISIBLE
    }

    private fun showContentState() {
        emptyView?.visibility = View.GONE
        progressBar?.visibility = View.GONE
        (progressBar?.parent as View?)?.visibility = View.GONE
        recyclerView?.visibility = View.VISIBLE
    }

    private fun showErrorState() {
        emptyView?.visibility = View.VISIBLE
        progressBar?.visibility = View.GONE
        (progressBar?.parent as View?)?.visibility = View.GONE
        recyclerView?.visibility = View.GONE
    }

    private var isResumed = false
    private var isPaused = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Glide.get returns the app-wide Glide instance, so the HIGH memory category stays in
        // effect for the whole app, not only this fragment.
        Glide.get(hostActivity).setMemoryCategory(MemoryCategory.HIGH)
        // Registered from onCreate to onDestroy, so the four event handlers reload the list even
        // while the fragment is not visible.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }


    /**
     * EventBus finds this handler and the three below by the onEventMainThread name and the
     * parameter type, and runs them on the main thread; each one restarts the list from page 1
     * through initData.
     */
    fun onEventMainThread(event: CollectionChangedEvent2) {
        initData()
    }

    override fun onPause() {
        super.onPause()
        isPaused = true
        isResumed = false
    }

    override fun onResume() {
        super.onResume()
        isResumed = true
        isPaused = false
    }

    private fun openPathList() {
        PathListActivity.start(hostActivity)
    }

    /**
     * Sends a show event with TrackParams.subTitle each time the fragment becomes visible; loading
     * is left to initData and the event handlers.
     */
    override fun onVisible() {
        super.onVisible()
        TrackSdk.onEvent(
            "function_show",
            "collection.history.show",
            "collection",
            TrackParams.subTitle,
            null
        )

    }

    override fun onPageInvisible() {
        super.onPageInvisible()
    }

    fun onEventMainThread(event: VisibilityEvent?) {
        initData()
    }

    fun onEventMainThread(event: RefreshEvent?) {
        initData()
    }

    fun onEventMainThread(event: ClearStateEvent?) {
        initData()
    }

}
