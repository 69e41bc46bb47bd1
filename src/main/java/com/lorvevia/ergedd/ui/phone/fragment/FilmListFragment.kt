/*
 * A fragment that shows a two-tab pager built from a fixed JSON tab list, switches a title-bar
 * control between two states, and reacts to EventBus events. bindViews caches the views. initData
 * then hides the loading bar, parses the tabs, builds the adapter, wires the nav view to the pager
 * and attaches the page listener. bindViews must run first, because setupViews and
 * setupPageListener dereference the views with !!. tabs, currentTab and tabSwitching are shared by
 * tab clicks, swipes and the event handlers. Each reconnection clears tabs and runs initData
 * again.
 */
package com.lorvevia.ergedd.ui.phone.fragment

import android.content.res.Configuration
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.NetworkUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.MemoryCategory
import com.google.gson.reflect.TypeToken
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.data.CategoryTabBean
import com.lorvevia.ergedd.event.ActionEvent2
import com.lorvevia.ergedd.event.CountEvent
import com.lorvevia.ergedd.event.HideEditModeEvent
import com.lorvevia.ergedd.event.LoopEvent
import com.lorvevia.ergedd.event.ShowEditModeEvent
import com.lorvevia.ergedd.track.TrackParams
import com.lorvevia.ergedd.ui.base.UIBaseFragment
import com.lorvevia.ergedd.view.CommonTextView
import com.lorvevia.ergedd.view.SupportViewPagerFixed
import com.lorvevia.ergedd.view.nav.FilmListNavView
import com.lorvevia.track.TrackSdk
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems
import com.ogaclejapan.smarttablayout.utils.v4.FragmentStatePagerItemAdapter
import de.greenrobot.event.EventBus

class FilmListFragment : UIBaseFragment(), NetworkUtils.OnNetworkStatusChangedListener {

    /**
     * Appended to by loadTabData, so it must be cleared before a reload to avoid duplicate tabs.
     */
    private val tabs = ArrayList<CategoryTabBean>()
    /**
     * Index into both tabs and the pager; set by selectTab for clicks and by onPageSelected for
     * swipes.
     */
    var currentTab: Int = 0
    private var pagerAdapter: FragmentStatePagerItemAdapter? = null
    private val pageKey = "film"
    /**
     * True only between a tab click that changes the page and the onPageSelected callback it
     * triggers.
     */
    private var tabSwitching: Boolean = false
    private var contentLayout: RelativeLayout? = null
    private var rightText: CommonTextView? = null
    private var rightImage: ImageView? = null
    private var navView: FilmListNavView<CategoryTabBean>? = null
    private var viewPager: SupportViewPagerFixed? = null
    private var progressBar: ProgressBar? = null
    private var networkErrorLayout: LinearLayout? = null
    private var networkErrorText: CommonTextView? = null
    private var networkErrorImage: ImageView? = null
    private var rootView: View? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_film_list
    }

    override fun createNetworkListener(): NetworkUtils.OnNetworkStatusChangedListener {
        return this
    }

    override fun needNetworkListener(): Boolean {
        return true
    }

    /**
     * Runs again from onConnected, so it rebuilds the adapter and reattaches the page listener
     * each time.
     */
    override fun initData() {
        progressBar?.visibility = View.GONE
        (progressBar?.parent as View?)?.visibility = View.GONE
        loadTabData()
        setupPageListener()
    }

    override fun bindViews(containerView: View) {
        rootView = containerView
        contentLayout = containerView?.findViewById(R.id.content_layout)
        rightText = containerView?.findViewById(R.id.title_right_text)
        rightText?.setOnClickListener { onEditClick() }
        rightImage = containerView?.findViewById(R.id.title_right_image)
        rightImage?.setOnClickListener { onSearchClick() }
        navView = containerView?.findViewById(R.id.smart_top_bar_layout)
        viewPager = containerView?.findViewById(R.id.pager_fragment_video_container)
        progressBar = containerView?.findViewById(R.id.pbar_network_error_loading)
        networkErrorLayout = containerView?.findViewById(R.id.img_network_error_layout)
        networkErrorImage = containerView?.findViewById(R.id.img_network_error_default)
        networkErrorText = containerView?.findViewById(R.id.text_network_error)

    }

    /**
     * Bound to the right image; it swaps in the text control and posts ShowEditModeEvent.
     * onEditClick does the reverse.
     */
    private fun onSearchClick() {
        showRightText()
        EventBus.getDefault().post(ShowEditModeEvent())
    }

    private fun showRightImage() {
        rightImage?.visibility = View.VISIBLE
        rightText?.visibility = View.GONE
    }

    private fun hideRightViews() {
        rightImage?.visibility = View.GONE
        rightText?.visibility = View.GONE
    }

    /**
     * Only hides the views for the tab with id 2. There is no else branch, so the other tabs keep
     * whatever visibility the last event left. tabIndex must be within tabs.
     */
    private fun updateTabVisibility(tabIndex: Int) {
        if (tabs.size > 0) {
            val bean = tabs[tabIndex]
            if (bean.id == 2) {//playlist
                hideRightViews()
            }
        }
    }

    private fun showRightText() {
        rightImage?.visibility = View.GONE
        rightText?.visibility = View.VISIBLE
    }

    private fun onEditClick() {
        showRightImage()
        EventBus.getDefault().post(HideEditModeEvent())
    }

    private fun setupPageListener() {
        navView!!.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            // Worked example: on page 0, a click on tab 1 makes selectTab set currentTab=1 and
            // tabSwitching=true. setCurrentItem then lands here with position 1, and the flag is
            // reset. After a swipe, the flag is false and position becomes currentTab.
            override fun onPageSelected(position: Int) {
                // a tab click has already set the current position
                if (!tabSwitching) {
                    currentTab = position
                } else {
                    tabSwitching = false
                }
                updateTabVisibility(currentTab)
                val bean = tabs[currentTab]
                // Reports the id and name of the tab now shown.
                TrackSdk.onEvent("navigation_click", "sheet.tab.click", TrackParams.instance.getGradeCode2(), bean.id.toString(), null, bean.name, null)
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }
        })
    }

    /**
     * Returns without building an adapter if there is no host activity, so the content layout
     * stays as it was.
     */
    private fun setupPagerAdapter() {
        val activity = hostActivity ?: return
        var pagerItems = FragmentPagerItems.with(activity)
        var size = tabs?.size ?: 0
        for (i in 0 until size) {

            tabs.get(i).apply {
                val bundle = Bundle()
                // The tab with id 1 gets CollectionFragment, and every other id gets
                // CollectionFilmFragment. Each page receives an empty Bundle.
                if (this.id == 1) {
                    pagerItems.add(FragmentPagerItem.of(this.name, CollectionFragment::class.java, bundle))
                } else {
                    pagerItems.add(FragmentPagerItem.of(this.name, CollectionFilmFragment::class.java, bundle))

                }
            }

        }

        // childFragmentManager keeps the page fragments nested under this fragment.
        pagerAdapter = FragmentStatePagerItemAdapter(childFragmentManager, pagerItems.create())
        setupViews()
        showContent()
    }


    /**
     * Parses a constant JSON array of two tabs with ids 1 and 2. A null or empty result, or any
     * exception during parsing or setup, switches to the network-error layout.
     */
    private fun loadTabData() {
        var tabList: List<CategoryTabBean>? = null
        try {
            val tabsJson = "[{\"id\":1,\"name\":\"专辑\"},{\"id\":2,\"name\":\"播单\"}]"
            tabList = GsonUtils.fromJson(tabsJson, object : TypeToken<List<CategoryTabBean>>() {}.type) as List<CategoryTabBean>?
            if (tabList != null && tabList.size > 0) {
                tabs?.addAll(tabList)
                setupPagerAdapter()
            } else {
                showNetworkError()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            showNetworkError()
        }
    }

    /**
     * The adapter must be set before setViewPager so the nav view can read the pages. Tab clicks
     * go through selectTab so that tabSwitching is kept in step.
     */
    private fun setupViews() {
        navView!!.setNabData(tabs)
        viewPager!!.adapter = pagerAdapter
        navView!!.setViewPager(viewPager)
        navView!!.setOnTabClickListener { pos -> selectTab(pos) }
        updateTabVisibility(currentTab)
        try {
            // Jumps without animation to the tab kept in currentTab, so a rebuild after
            // reconnecting reopens the same tab.
            viewPager!!.setCurrentItem(currentTab, false)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    private fun selectTab(pos: Int) {
        // Clicking the tab already shown leaves the flag false. No page change follows, so the
        // flag is never left set.
        tabSwitching = viewPager!!.currentItem != pos
        currentTab = pos
        viewPager!!.setCurrentItem(currentTab)
    }

    private fun showContent() {
        contentLayout!!.visibility = View.VISIBLE
        networkErrorLayout?.visibility = View.GONE
    }

    /**
     * Hides the content and fills the error layout with a fixed image and message.
     */
    private fun showNetworkError() {
        contentLayout?.visibility = View.GONE
        networkErrorLayout?.visibility = View.VISIBLE
        networkErrorImage?.setImageResource(R.drawable.error_network)
        networkErrorText?.setText(R.string.network_error)
    }

    override fun onConnected(networkType: NetworkUtils.NetworkType) {
        // Clearing first keeps loadTabData from appending the two tabs a second time.
        this.tabs?.clear()
        initData()
    }

    override fun onDisconnected() {
    }

    fun handleTouch(ev: MotionEvent?) {
        ev?.apply {
            if (action == MotionEvent.ACTION_DOWN) {
            } else if (action == MotionEvent.ACTION_OUTSIDE) {
            }
        }
    }

    override fun onLazyAfterView() {
    }

    /**
     * Each time the fragment becomes visible, it reapplies the status bar styling, hides the
     * navigation bar and logs a show event.
     */
    override fun onVisible() {
        super.onVisible()
        ImmersionBar.with(this.hostActivity)
                .fitsSystemWindows(true)
                .statusBarDarkFont(true)
                .statusBarColor(R.color.color_F7F7F7)
                .flymeOSStatusBarFontColor(R.color.black)
                .hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR)
                .init()

        TrackSdk.onEvent("home_show", "navigation.show", TrackParams.instance.getGradeCode2(), null, null, getString(R.string.film), null)

    }

    override fun onInvisible() {
        super.onInvisible()
    }

    /**
     * Reapplies the same bar settings as onVisible, because a configuration change can reset them.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        ImmersionBar.with(this.hostActivity)
                .fitsSystemWindows(true)
                .statusBarDarkFont(true)
                .statusBarColor(R.color.color_F7F7F7)
                .flymeOSStatusBarFontColor(R.color.black)
                .hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR)
                .init()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Glide.get(hostActivity).setMemoryCategory(MemoryCategory.HIGH)
        // Registered in onCreate; onDestroy unregisters only if still registered, which avoids
        // unregistering twice.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    fun onEventMainThread(event: CountEvent) {
    }

    /**
     * For the tab with id 2, both right views stay hidden. For other tabs, the image is shown only
     * while not looping. With an empty tabs list, nothing changes.
     */
    fun onEventMainThread(event: LoopEvent) {
        if (tabs.size > 0) {
            val bean = tabs[currentTab]
            if (bean.id == 2) {//playlist
                hideRightViews()
            } else {
                if (!event.isLooping) {
                    showRightImage()
                } else {
                    hideRightViews()
                }
            }
        }
    }

    fun onEventMainThread(event: ActionEvent2) {
        event.apply {
            // A finished delete leaves edit mode: it shows the image again and posts
            // HideEditModeEvent.
            if (action == "ACTION_DELETE_COMPLETE") {
                onEditClick()
            }
        }
    }
}
