/*
 * Shows a paged list of word cards whose source depends on the tab id read from the fragment
 * arguments. Tab 2 loads the user's own cards into a grid through contentAdapter, and any other
 * tab loads category groups into a vertical list through cardAdapter. initData shows the loader
 * and requests page 1, and a scroll listener then asks for further pages at the bottom, guarded by
 * requestState.isLoading and reachedEnd. Responses switch between the list, empty and
 * network-error views, and for tab 2 a ShuffleEvent reports whether any card still has status 1.
 * The fragment stays registered on EventBus from onCreate to onDestroy so that SeekEvent can mark
 * cards learned.
 */
package com.lorvevia.ergedd.ui.phone.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.MemoryCategory
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.api.ApiErrorMessage
import com.lorvevia.ergedd.api.BaseApiListener
import com.lorvevia.ergedd.data.CategoryWordCardBean
import com.lorvevia.ergedd.data.MyWordCard
import com.lorvevia.ergedd.data.RequestUIState
import com.lorvevia.ergedd.event.ShuffleEvent
import com.lorvevia.ergedd.event.SeekEvent
import com.lorvevia.ergedd.ui.base.UIBaseFragment
import com.lorvevia.ergedd.ui.phone.activity.WordCardDetailActivity
import com.lorvevia.ergedd.ui.phone.activity.WordCardStudyActivity
import com.lorvevia.ergedd.ui.phone.adapter.MyWordCardAdapter
import com.lorvevia.ergedd.ui.phone.adapter.MyWordCardContentAdapter
import com.lorvevia.ergedd.ui.phone.adapter.listener.WordCardClickListener
import com.lorvevia.ergedd.util.DeviceUtils
import com.lorvevia.ergedd.util.Utility
import com.lorvevia.ergedd.view.CommonTextView
import com.brironix.ergedd.api.ApiClientV2
import com.brironix.ergedd.api.service.StudyApi
import de.greenrobot.event.EventBus

class MyWordCardFragment : UIBaseFragment() {

    /**
     * Argument keys that bindViews reads; a missing tab id makes getInt return 0, which selects
     * the category list.
     */
    companion object {
        @JvmField
        var TAB_ID_KEY = "PARMS_TAB_ID"
        @JvmField
        var TAB_NAME_KEY = "PARMS_TAB_NAME"
    }

    private var recyclerView: RecyclerView? = null
    private var progressBar: ProgressBar? = null
    private var errorLayout: LinearLayout? = null
    private var errorText: CommonTextView? = null
    private var errorImage: ImageView? = null
    /**
     * The value 2 selects the own-card grid with pages of 21, and any other value selects the
     * category list with pages of 10.
     */
    private var tabId: Int = 0
    private var tabName: String? = null

    /**
     * Set when a page comes back empty or shorter than its page size; once true, the scroll
     * listener stops asking for more pages.
     */
    private var reachedEnd = false
    private var paused = false
    private var resumed = false

    private val cardAdapter = MyWordCardAdapter()
    private val contentAdapter = MyWordCardContentAdapter()
    /**
     * isLoading blocks overlapping requests, and isLoaded records that a non-empty page arrived;
     * together they decide whether a failure replaces the screen with the error view.
     */
    private val requestState = RequestUIState()
    /**
     * One-based page number, raised by the scroll listener before a load-more and lowered again if
     * that request fails.
     */
    private var page = 1

    // Posts whether any card in the content list still has status 1
    private fun postStatusEvent() {
        if (tabId == 2) {
            var status = false
            try {
                // If items is null, the `!!` throws, the catch swallows the error, and status
                // stays false, so ShuffleEvent(false) is posted.
                for (wordCard in contentAdapter.items!!) {
                    if (wordCard.status == 1) {
                        status = true
                        EventBus.getDefault().post(ShuffleEvent(true))
                        break
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Each call for tab 2 posts exactly one ShuffleEvent, true on the first status-1 card
            // and false otherwise.
            if (!status) {
                EventBus.getDefault().post(ShuffleEvent(false))
            }
        }
    }

    /**
     * True only while nothing is in flight and no page has been loaded, as after a failed first
     * load.
     */
    private fun isRequestIdle() = !requestState.isLoading && !requestState.isLoaded

    private fun requestData(isRefresh: Boolean) {
        if (requestState.isLoading) return
        if (!isRefresh && requestState.isLoading) {
            return
        }

        // Set before enqueueing, so scroll callbacks that arrive while the response is pending
        // return early.
        requestState.isLoading = true
        // isLoaded is cleared only on a refresh, so a failed later page keeps the loaded list.
        if (isRefresh) requestState.isLoaded = false

        if (isRefresh) {
            page = 1
        }

        if (tabId == 2) {
            ApiClientV2.getService(StudyApi::class.java)
                .getMyWordCards(page, 21)
                .enqueue(object : BaseApiListener<List<MyWordCard>>(){
                    override fun onApiSuccess(result: List<MyWordCard>?) {
                        requestState.isLoading = false
                        // An empty first response means the user has no cards, so the empty view
                        // is shown instead of the list.
                        if ((result == null || result.isEmpty()) && contentAdapter.itemCount == 0) {
                            reachedEnd = true
                            showEmptyView()
                        } else {
                            // A short page ends paging; for example, 15 cards against a size of 21
                            // sets reachedEnd, and a further request is never made.
                            if (result == null || result.size < 21) {
                                reachedEnd = true
                            }
                            if (result != null && result.isNotEmpty()) {
                                requestState.isLoaded = true
                                // Loading more onto a non-empty grid goes through setData, while a
                                // refresh or an empty grid goes through replaceData.
                                if (!isRefresh && contentAdapter.itemCount != 0) {
                                    contentAdapter.setData(result, 2)
                                } else {
                                    contentAdapter.replaceData(result, 2)
                                }
                                showListView()
                            }
                        }
                    }

                    override fun onApiFailure(error: ApiErrorMessage?) {
                        requestState.isLoading = false
                        // Undoes the increment made by the scroll listener, so the next bottom
                        // scroll requests the same page again.
                        if (!isRefresh) page -= 1
                        // The error view appears only when nothing has been loaded; a failed later
                        // page leaves the current list on screen.
                        showErrorIfNeeded()
                    }
                })
        } else {
            ApiClientV2.getService(StudyApi::class.java)
                .getCategoryWordCards(page, 10)
                .enqueue(object : BaseApiListener<List<CategoryWordCardBean>>(){
                    override fun onApiSuccess(result: List<CategoryWordCardBean>?) {
                        requestState.isLoading = false
                        // Same flow as the tab 2 branch, with a page size of 10 and adapter calls
                        // on cardAdapter.
                        if ((result == null || result.isEmpty()) && cardAdapter.itemCount == 0) {
                            reachedEnd = true
                            showEmptyView()
                        } else {
                            if (result == null || result.size < 10) {
                                reachedEnd = true
                            }
                            if (result != null && result.isNotEmpty()) {
                                requestState.isLoaded = true
                                // An empty adapter takes the page as its full content, and
                                // otherwise the page is appended after the existing groups.
                                if (cardAdapter.itemCount == 0) {
                                    cardAdapter.setItems(result)
                                } else {
                                    cardAdapter.addItems(result)
                                }
                                showListView()
                            }
                        }
                    }

                    override fun onApiFailure(error: ApiErrorMessage?) {
                        requestState.isLoading = false
                        if (!isRefresh) page -= 1
                        showErrorIfNeeded()
                    }
                })
        }
    }

    private fun showErrorIfNeeded() {
        if (isRequestIdle()) {
            showNetworkErrorView()
        }
    }

    override fun lazyLoad() {
        super.lazyLoad()
        setDefaultStatusBar()
    }

    private fun showListView() {
        // Runs before the views change, so every successful load with data refreshes the
        // ShuffleEvent for tab 2.
        postStatusEvent()
        errorLayout?.visibility = View.GONE
        progressBar?.visibility = View.GONE
        (progressBar?.parent as? View)?.visibility = View.GONE
        recyclerView?.visibility = View.VISIBLE
    }

    private fun showEmptyView() {
        errorText?.setText(R.string.my_word_card_empty)
        errorImage?.setImageResource(R.drawable.word_card_empty)
        errorLayout?.visibility = View.VISIBLE
        progressBar?.visibility = View.GONE
        (progressBar?.parent as? View)?.visibility = View.GONE
        recyclerView?.visibility = View.GONE
    }

    private fun showNetworkErrorView() {
        errorText?.setText(R.string.network_error)
        errorImage?.setImageResource(R.drawable.error_network)
        errorLayout?.visibility = View.VISIBLE
        progressBar?.visibility = View.GONE
        (progressBar?.parent as? View)?.visibility = View.GONE
        recyclerView?.visibility = View.GONE
    }

    private fun showLoadingView() {
        errorLayout?.visibility = View.GONE
        progressBar?.visibility = View.VISIBLE
        (progressBar?.parent as? View)?.visibility = View.VISIBLE
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration is needed for onEventMainThread to receive SeekEvent; it lasts until
        // onDestroy.
        EventBus.getDefault().register(this)
        // Raises Glide's memory cache category for the host activity while this fragment is
        // created.
        Glide.get(hostActivity).setMemoryCategory(MemoryCategory.HIGH)
    }

    override fun onDestroy() {
        // The isRegistered check avoids unregistering an object that is no longer on the bus.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }

    /**
     * EventBus delivers this on the main thread because of the method name, so adapter changes
     * here are made on the UI thread.
     */
    fun onEventMainThread(event: SeekEvent) {
        contentAdapter.markLearned(event.seekPosition)
        postStatusEvent()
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

    override fun getLayoutId(): Int {
        // Tablets, or devices where the check is enabled, use the horizontal layout variant.
        return if (DeviceUtils.isTabletOrEnabled(hostActivity)) {
            R.layout.fragment_my_wrod_card_horizontal
        } else {
            R.layout.fragment_my_wrod_card
        }
    }

    override fun initData() {
        showLoadingView()
        requestData(true)
    }

    override fun bindViews(rootView: View) {
        // The tab id must be read here, before the adapter and layout manager are chosen below;
        // requireArguments throws if the fragment has no arguments.
        tabId = requireArguments().getInt(TAB_ID_KEY)
        tabName = requireArguments().getString(TAB_NAME_KEY)
        recyclerView = rootView.findViewById(R.id.rcyStudyPlan)
        progressBar = rootView.findViewById(R.id.pbar_network_error_loading)
        errorLayout = rootView.findViewById(R.id.img_network_error_layout)
        errorText = rootView.findViewById(R.id.text_network_error)
        errorImage = rootView.findViewById(R.id.img_network_error_default)
        if (tabId == 2) {
            recyclerView?.layoutManager =
                GridLayoutManager(requireContext(), if (DeviceUtils.isTabletOrEnabled(context)) 6 else 3)
            recyclerView?.adapter = contentAdapter
        } else {
            recyclerView?.layoutManager =
                LinearLayoutManager(requireContext())
            recyclerView?.adapter = cardAdapter
        }
        // Only one scroll listener is added per bindViews call, and it serves whichever adapter is
        // active.
        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (tabId == 2) {
                    if (contentAdapter.itemCount == 0) {
                        return
                    }
                } else if (cardAdapter.itemCount == 0) {
                    return
                }
                if (reachedEnd) return
                if (requestState.isLoading) return
                // canScrollVertically(1) returns false once the list cannot move further down, and
                // dy > 0 limits paging to downward drags.
                val isBottom = !recyclerView.canScrollVertically(1)
                if (isBottom && dy > 0) {
                    // The page is raised before the request; onApiFailure lowers it again when a
                    // load-more fails.
                    page += 1
                    requestData(false)
                }
            }
        })
        cardAdapter.itemClickListener = object : WordCardClickListener {
            override fun onWordCardClick(view: View?, card: MyWordCard, tab: Int, position: Int) {
                Utility.preventRepeatClick(view)
                // Position 5 opens the detail screen of the group at index tab, and other
                // positions open study for that group at that position.
                if (position == 5) {
                    val id = cardAdapter.getItems()[tab].id
                    val name = cardAdapter.getItems()[tab].name
                    WordCardDetailActivity.start(hostActivity, id, name)
                } else {
                    val groupId = cardAdapter.getItems()[tab].id
                    WordCardStudyActivity.start(hostActivity, groupId, position)
                }
            }
        }
        contentAdapter.itemClickListener = object : WordCardClickListener {
            override fun onWordCardClick(view: View?, card: MyWordCard, tab: Int, position: Int) {
                Utility.preventRepeatClick(view)
                // Own cards have no group, so study starts with group id 0 at the tapped position.
                WordCardStudyActivity.start(hostActivity, 0, position)
            }
        }
    }
}
