/*
 * Shows a full-screen dialog that loads PlanListBean entries from the read service in pages of 20
 * and displays them through PathListAdapter. onCreateView sets up the window, and onViewCreated
 * hides the navigation bar, wires the views and requests page 1. Scrolling to the bottom raises
 * page and requests the next page. The callbacks share page, loadEnded and requestState, and they
 * choose between the list, the empty view and the error layout. Tapping an item opens
 * BabyLevelDetailActivity and logs a track event.
 */
package com.lorvevia.ergedd.view.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.api.ApiErrorMessage
import com.lorvevia.ergedd.api.BaseApiListener
import com.lorvevia.ergedd.data.PlanListBean
import com.lorvevia.ergedd.data.PlanSheetBean
import com.lorvevia.ergedd.data.RequestUIState
import com.lorvevia.ergedd.ui.phone.activity.BabyLevelDetailActivity
import com.lorvevia.ergedd.ui.phone.adapter.PathListAdapter
import com.lorvevia.ergedd.util.ToastUtil
import com.lorvevia.ergedd.track.TrackParams
import com.lorvevia.track.TrackSdk
import com.brironix.ergedd.api.Api

/**
 * bottomAnimation only selects which window animation style setupWindow applies.
 */
class PathListDialog(private var bottomAnimation: Boolean = false) : BaseDialogFragment() {

    private var backButton: ImageView? = null
    private var titleText: TextView? = null
    private var pathList: RecyclerView? = null
    private var loadingBar: ProgressBar? = null
    private var emptyImage: ImageView? = null
    private var emptyText: TextView? = null
    private var errorLayout: LinearLayout? = null

    /**
     * Set once a response shows there is nothing more to fetch; after that, scrolling never
     * triggers another request.
     */
    private var loadEnded = false
    private var adapter: PathListAdapter? = null
    /**
     * One-based page number sent to the server; it is raised before a next-page request and
     * lowered again if that request fails.
     */
    private var page = 1
    /**
     * Guards against overlapping requests: the loading flag is set before enqueueing and cleared
     * in both callbacks.
     */
    private val requestState = RequestUIState()

    private fun initViews(view: View) {
        backButton = view.findViewById(R.id.title_back)
        titleText = view.findViewById(R.id.title_text)
        titleText?.setText(R.string.path_title)

        pathList = view.findViewById(R.id.path_list)
        loadingBar = view.findViewById(R.id.pbar_network_error_loading)
        emptyImage = view.findViewById(R.id.img_network_error_default)
        emptyText = view.findViewById(R.id.text_network_error)
        errorLayout = view.findViewById(R.id.img_network_error_layout)

        backButton?.setImageResource(R.drawable.title_close_img)
        backButton?.setOnClickListener { this.onBackClick(it) }
        pathList?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // An empty adapter means the empty or error view is showing, so paging only starts
                // after a first page has produced items.
                if (adapter != null && adapter!!.itemCount == 0) {
                    return
                }
                // Load the next page once the list is scrolled down to its end
                if (!loadEnded && !requestState.isLoading() && !recyclerView.canScrollVertically(1) && dy > 0) {
                    // dy > 0 together with canScrollVertically(1) being false means the user is
                    // dragging down at the end of the list, not just sitting there after a layout
                    // pass.
                    page++
                    requestPage(false)
                }
            }
        })

        adapter = PathListAdapter()
        // Items are cast to PlanSheetBean, so the adapter is expected to deliver only that type to
        // clicks.
        adapter!!.setItemClickListener { view, data, viewType, position -> this.onItemClick(view, data as PlanSheetBean, viewType, position) }
        pathList?.layoutManager = LinearLayoutManager(view.context)
        pathList?.adapter = adapter
    }

    private fun onBackClick(view: View) = dismiss()

    @Suppress("UNUSED_PARAMETER")
    private fun onItemClick(view: View?, bean: PlanSheetBean, viewType: Int, position: Int) {
        val sheetId = bean.id
        val sheetName = bean.name
        BabyLevelDetailActivity.start(context, sheetId, sheetName, false, false)
        // The event label joins the id and the truncated name with an underscore, for example id
        // 42 gives "42_" followed by the shortened name.
        TrackSdk.onEvent("sheet", "sheet.center.click", null, null, null, sheetId.toString() + "_" + TrackParams.truncate(sheetName), null)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        setupWindow()
        return inflater.inflate(R.layout.dialog_path_list, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        ImmersionBar.destroy(this)
        if (adapter != null) {
            adapter = null
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ImmersionBar.with(this).hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR).init()
        initViews(view)
        loadFirstPage()
    }

    private fun hideLoadingIndicator() {
        // Hides the parent view as well, so the whole container around the progress bar
        // disappears; both !! calls need initViews to have run first.
        loadingBar!!.visibility = View.GONE
        (loadingBar!!.parent as View).visibility = View.GONE
    }

    private fun showErrorLayout() {
        pathList?.visibility = View.GONE
        errorLayout?.visibility = View.VISIBLE
    }

    private fun showEmptyView() {
        emptyText?.setText(R.string.word_card_detail_empty)
        emptyImage?.setImageResource(R.drawable.word_card_empty)
        errorLayout?.visibility = View.VISIBLE
        pathList?.visibility = View.GONE
    }

    private fun showListView() {
        pathList?.visibility = View.VISIBLE
        errorLayout?.visibility = View.GONE
        TrackSdk.onEvent("sheet", "sheet.center.show", null, null, null)
    }

    override fun show(manager: FragmentManager, tag: String?) {
        if (manager.isDestroyed) {
            return
        }
        try {
            // Removes this instance from the manager before showing it again; any exception from
            // either step is printed instead of propagating.
            manager.beginTransaction().remove(this).commit()
            super.show(manager, tag)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setupWindow() {
        // Relies on the dialog and its window already existing when onCreateView runs.
        val window = dialog!!.window!!
        window.setWindowAnimations(if (bottomAnimation) R.style.CacheClearDialogAnimStyle else R.style.DlnaPopupWindowAnimation)
        val params = window.attributes
        window.decorView.setPadding(0, 0, 0, 0)
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        params.height = ViewGroup.LayoutParams.MATCH_PARENT
        // Match-parent size with bottom gravity makes the dialog cover the screen, and the chosen
        // animation enters from that edge.
        params.gravity = Gravity.BOTTOM
        window.attributes = params
    }

    private fun loadFirstPage() = requestPage(true)

    /**
     * isFirst resets page to 1; otherwise the page already raised by the scroll listener is used.
     */
    private fun requestPage(isFirst: Boolean) {
        if (requestState.isLoading()) {
            return
        }
        if (!isFirst && requestState.isLoading()) {
            return
        }
        requestState.setLoading(true)
        requestState.setLoaded(false)
        if (isFirst) {
            page = 1
        }

        Api.getReadService().getCategoryWithSheets(page, 20).enqueue(object : BaseApiListener<List<PlanListBean>>() {
            fun onListLoaded(data: List<PlanListBean>?) {
                hideLoadingIndicator()
                requestState.setLoading(false)
                // An empty response only switches to the empty view while nothing is listed yet;
                // if items are already shown, it just ends paging through the next check.
                if ((data == null || data.size == 0) && (adapter != null && adapter!!.itemCount == 0)) {
                    loadEnded = true
                    showEmptyView()
                    return
                }
                // A short page marks the end, for example 13 items on page 3 means no request for
                // page 4.
                if (data == null || data.size < 20) {
                    loadEnded = true
                }
                if (data != null && !data.isEmpty()) {
                    requestState.setLoaded(true)
                    // The first successful page replaces the adapter contents and later pages are
                    // appended.
                    if (adapter != null && adapter!!.itemCount == 0) {
                        adapter?.replaceData(data.toMutableList())
                    } else {
                        adapter?.appendData(data.toMutableList())
                    }
                    showListView()
                }
            }

            override fun onApiSuccess(data: List<PlanListBean>?) {
                onListLoaded(data)
            }

            override fun onApiFailure(errorMessage: ApiErrorMessage?) {
                requestState.setLoading(false)
                // Undoes the scroll listener's increment, so a failed page 3 leaves page at 2 and
                // the next scroll asks for page 3 again.
                if (!isFirst) {
                    page--
                }
                hideLoadingIndicator()
                try {
                    ToastUtil.show(errorMessage?.message)
                    // The error layout replaces the list only when nothing has loaded; with items
                    // already shown, the toast is the only feedback.
                    if (adapter != null && adapter!!.itemCount == 0) {
                        showErrorLayout()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }
}
