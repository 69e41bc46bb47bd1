/*
 * Shows the study path screen: a RecyclerView of path sections, a sheet button whose colour
 * follows the first visible section, a grade label and a new-word-card counter. loadPathData
 * starts three requests: the plan list for the grade label, the word cards for the counter and the
 * path sections for the list. A shared RequestUIState decides whether the section request runs
 * and, with the callbacks, which of the loading, content, empty or network-error views is visible.
 * EventBus events for login, baby and profile changes call refreshView, which reloads all three.
 * Companion fields hold item adapters and a video index, so a selected-video event can update
 * adapters across fragment instances.
 */
package com.lorvevia.ergedd.ui.phone.fragment

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import b5.PathDialogState
import c5.BabyInfoChangedEvent
import c5.LoginChangedEvent
import c5.LoginResultEvent
import com.lorvevia.ergedd.event.LoginSuccessEvent
import c5.ProfileChangedEvent
import c5.ShowPathDialogEvent
import c5.VideoSelectedEvent
import c5.WordCardEmptyEvent
import c5.WordCardRefreshEvent
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.NetworkUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.MemoryCategory
import com.lorvevia.ergedd.AppContextHolder
import com.lorvevia.ergedd.Preferences
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.api.ApiErrorMessage
import com.lorvevia.ergedd.api.BaseApiListener
import com.lorvevia.ergedd.data.Album
import com.lorvevia.ergedd.data.MyWordCard
import com.lorvevia.ergedd.data.PathDataBean
import com.lorvevia.ergedd.data.PlanDataBean
import com.lorvevia.ergedd.data.RequestUIState
import com.lorvevia.ergedd.data.SectionDataBean
import com.lorvevia.ergedd.data.Video
import com.lorvevia.ergedd.ui.base.UIBaseFragment
import com.lorvevia.ergedd.ui.phone.activity.BabyLevelDetailActivity
import com.lorvevia.ergedd.ui.phone.activity.ELoginActivity
import com.lorvevia.ergedd.ui.phone.activity.MyWordCardActivity
import com.lorvevia.ergedd.ui.phone.activity.PhoneNumberVerifyActivity
import com.lorvevia.ergedd.ui.phone.activity.SelectBabyAgeActivity
import com.lorvevia.ergedd.ui.phone.adapter.PathAdapter
import com.lorvevia.ergedd.ui.phone.adapter.PathItemAdapter
import com.lorvevia.ergedd.ui.phone.player.VideoPlayerActivityV5
import com.lorvevia.ergedd.util.DeviceUtils
import com.lorvevia.ergedd.util.Utility as AppUtils
import com.lorvevia.ergedd.util.LoginUtils
import com.lorvevia.ergedd.util.SpannableUtils
import com.lorvevia.ergedd.view.CommonTextView
import com.lorvevia.ergedd.view.dialog.PathListDialog
import com.lorvevia.track.TrackSdk
import de.greenrobot.event.EventBus
import i5.StatsHelper
import p5.OnPathItemClickListener
import r6.ApiClient
import s6.PathApi
import s6.PlanApi

/**
 * Registers itself through getNetworkStatusListener, so onConnected can restart a section load
 * that never finished once the network returns.
 */
class PathFragment : UIBaseFragment(), NetworkUtils.OnNetworkStatusChangedListener {
    private var pathRecycler: RecyclerView? = null
    private var loadingProgress: ProgressBar? = null
    private var networkErrorLayout: LinearLayout? = null
    private var networkErrorText: CommonTextView? = null
    private var networkErrorImage: ImageView? = null
    private var gradeText: TextView? = null
    private var searchLayout: LinearLayout? = null
    private var gradeTextLayout: LinearLayout? = null
    private var sheetListButton: LinearLayout? = null
    private var sheetDetailButton: ImageView? = null
    private var sheetStageTitle: TextView? = null
    private var sheetStageDesc: TextView? = null
    private var myWordCardContainer: RelativeLayout? = null
    private var myWordCardSpot: ImageView? = null
    private var myWordCardCount: CommonTextView? = null
    private var historyContainer: LinearLayout? = null
    /**
     * Holds the loaded sections for display; findVideoIndex reads its items rather than the
     * sections field.
     */
    private val pathAdapter = PathAdapter()

    /**
     * Tracks the section request. The loading flag blocks a second request while one is in flight.
     * The loaded flag lets a non-reset load skip work. isPendingLoad is true only when both flags
     * are false.
     */
    private val requestState = RequestUIState()
    /**
     * A single dialog instance is reused by the sheet button, ShowPathDialogEvent and
     * dismissPathDialog.
     */
    private val pathListDialog: PathListDialog = PathListDialog()
    /**
     * Replaced on each successful path load. The scroll listener indexes into it by first visible
     * position, and loadWordCards checks it for emptiness before showing the empty state.
     */
    private var sections: ArrayList<SectionDataBean> = ArrayList()
    private val logTag = "path"
    /**
     * Stays -1 until bindLevelInfo runs with path data; the detail button ignores clicks while it
     * is -1.
     */
    private var levelId = -1
    private var levelName = ""

    override fun getLayoutResId(): Int {
        // The large-screen check must agree with the one in initViews, which gives the horizontal
        // layout a horizontal LinearLayoutManager.
        return if (DeviceUtils.isLargeScreen(mActivity)) R.layout.fragment_path_horizontal else R.layout.fragment_path
    }

    override fun isLazyLoad(): Boolean {
        return true
    }

    override fun initViews(containerView: View) {
        historyContainer = containerView.findViewById(R.id.history_container)
        // The history and search areas are hidden on this screen, while the word-card entry is
        // forced visible.
        historyContainer?.visibility = View.GONE

        myWordCardContainer = containerView.findViewById(R.id.my_word_card_container)
        myWordCardContainer?.visibility = View.VISIBLE
        myWordCardContainer?.setOnClickListener {
            // The keyboard is hidden before leaving so it does not stay open over the word-card
            // screen.
            AppUtils.hideKeyboard(view)
            MyWordCardActivity.start(mActivity)
        }
        myWordCardSpot = containerView.findViewById(R.id.my_word_card_spot)
        myWordCardCount = containerView.findViewById(R.id.my_word_card_count)

        searchLayout = containerView.findViewById(R.id.search_layout)
        searchLayout?.visibility = View.GONE

        gradeTextLayout = containerView.findViewById(R.id.grade_text_layout)
        gradeTextLayout?.setOnClickListener {
            // Analytics埋点（切换年级按钮点击）
            StatsHelper.trackPage("home")

            // Only a logged-in user may change grade; anyone else goes through startLoginFlow
            // first.
            if (AppUtils.isLoggedIn()) {
                SelectBabyAgeActivity.start(requireContext(), requireContext().getString(R.string.study))
            } else {
                startLoginFlow()
            }
        }
        gradeText = containerView.findViewById(R.id.grade_text)
        gradeText?.typeface = AppUtils.getTypeface(mActivity)
        sheetStageTitle = containerView.findViewById(R.id.sheet_stage_title)
        sheetStageDesc = containerView.findViewById(R.id.sheet_stage_desc)

        pathRecycler = containerView.findViewById(R.id.rcv_path)
        loadingProgress = containerView.findViewById(R.id.pbar_network_error_loading)
        networkErrorLayout = containerView.findViewById(R.id.img_network_error_layout)
        networkErrorText = containerView.findViewById(R.id.text_network_error)
        networkErrorImage = containerView.findViewById(R.id.img_network_error_default)

        sheetDetailButton = containerView.findViewById(R.id.sheet_detail_btn)
        sheetDetailButton?.setOnClickListener {
            // -1 means no path data has been bound yet, so there is no level to open.
            if (levelId == -1) return@setOnClickListener
            BabyLevelDetailActivity.start(context, levelId, true)
            (context as Activity).overridePendingTransition(R.anim.dialog_bottom_enter, 0)
            // The label joins the level id and the encoded level name with an underscore, e.g. id
            // 12 gives "12_" followed by the encoded name.
            TrackSdk.onEvent("sheet", "sheet.center.click", null, null, null, "${levelId}_${StatsHelper.encodePathName(levelName)}", null)
        }

        // Converted once here; the 14 dp value is reapplied after every background change below.
        val padding = AppUtils.dp(14)
        sheetListButton = containerView.findViewById(R.id.sheet_list_btn)
        // Returning true consumes every touch event, so press feedback and opening the dialog are
        // driven only by ACTION_DOWN and ACTION_UP here, not by a click listener.
        sheetListButton?.setOnTouchListener { v, event ->
            if (event?.action == MotionEvent.ACTION_DOWN) {
                setSheetPressed(firstVisiblePosition, true)
                // Setting a background drawable can replace a view's padding with the drawable's
                // own, so the 14 dp padding is set again after each pressed-state swap.
                sheetListButton?.setPadding(padding, padding, padding, padding)
                sheetDetailButton?.isSelected = true
            } else if (event?.action == MotionEvent.ACTION_UP) {
                setSheetPressed(firstVisiblePosition, false)
                sheetListButton?.setPadding(padding, padding, padding, padding)
                sheetDetailButton?.isSelected = false
                AppUtils.hideKeyboard(v)
                TrackSdk.onEvent("navigation_click", "sheet.entry.click", StatsHelper.getModuleName(),null,null, requireContext().getString(R.string.study),null)

                // The dialog is shown on whatever activity is on top, not on mActivity, and that
                // activity must be a FragmentActivity for the cast.
                val context = ActivityUtils.getTopActivity()
                (context as FragmentActivity).supportFragmentManager.apply {
                    pathListDialog.show(this, "PathListDialog")
                }
            }
            true
        }

        if (DeviceUtils.isLargeScreen(mActivity)) {
            // A horizontal list on large screens; elsewhere the default vertical
            // LinearLayoutManager is used.
            val layoutManager: LinearLayoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
            pathRecycler?.layoutManager = layoutManager
        } else {
            val layoutManager: LinearLayoutManager = LinearLayoutManager(requireContext())
            pathRecycler?.layoutManager = layoutManager
        }
        pathRecycler?.adapter = pathAdapter

        pathRecycler?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // recordTouch resets this flag to false on each ACTION_DOWN and ACTION_UP.
                isScrolling = true
                var layoutManage = pathRecycler?.layoutManager
                if (layoutManage is LinearLayoutManager) {
                    // findFirstVisibleItemPosition returns -1 when nothing is visible, so the
                    // range check below filters that case before indexing.
                    firstVisiblePosition = layoutManage.findFirstVisibleItemPosition()
                    // lastPosition keeps the title and colours from being reset on every scroll
                    // pixel; they update only when the first visible section changes.
                    if (firstVisiblePosition in 0..sections.size && firstVisiblePosition != lastPosition) {
                        sheetStageDesc?.text = sections[firstVisiblePosition].name
                        setSheetBackground(firstVisiblePosition)
                        lastPosition = firstVisiblePosition
                    }
                }
            }
        })

        pathAdapter.setItemClickListener(object : OnPathItemClickListener {
            override fun onItemClick(view: View?, position: Int, pageLocation: Int, groupPostion: Int, itemPostion: Int) {
                VideoPlayerActivityV5.start(requireContext(), position, pageLocation)
                StatsHelper.setModule("study")
                // 65 + 32 is the char code of 'a', so group 0 maps to 'a', group 1 to 'b', group 2
                // to 'c'.
                StatsHelper.setGroup((65+32+groupPostion).toChar())
                // Stored 1-based: item 0 is reported as position 1.
                StatsHelper.setPosition(itemPostion + 1)
                StatsHelper.setLevelId(levelId)
                StatsHelper.setLevelName(levelName)
                StatsHelper.setPageName(getString(R.string.study))
            }
        })
    }

    private var isScrolling = false
    private var lastTouchX = 0
    private var lastTouchY = 0
    /**
     * Records where the last touch ended and clears the scrolling flag at both the start and the
     * end of a gesture. Events with other actions, or a null event, change nothing.
     */
    fun recordTouch(event: MotionEvent?) {
        when {
            event?.action == MotionEvent.ACTION_DOWN -> {
                isScrolling = false
            }

            event?.action == MotionEvent.ACTION_UP -> {
                lastTouchY = event.y.toInt()
                lastTouchX = event.x.toInt()
                isScrolling = false
            }
        }
    }

    override fun getNetworkStatusListener(): NetworkUtils.OnNetworkStatusChangedListener {
        return this
    }

    override fun onConnected(networkType: NetworkUtils.NetworkType) {
        // Reloads only when no section request is running and none has succeeded. reset is false,
        // so loadPathSections returns early if a request is already marked as loaded.
        if (isPendingLoad()) {
            showLoading()
            loadPathData(false)
        }
    }

    /**
     * Updated by the scroll listener. It picks the sheet colour in the touch listener and the
     * initial stage description after a load.
     */
    private var firstVisiblePosition = 0
    /**
     * Starts at -1 so the first scroll that finds position 0 still updates the title and colours.
     */
    private var lastPosition = -1

    /**
     * Cycles through five colour themes by position: position 7 gives 7 % 5 = 2, pink. A negative
     * position such as -1 gives -1 % 5 = -1 in Kotlin, so no branch runs and the background is
     * left as it was.
     */
    fun setSheetPressed(pos: Int, pressed: Boolean) {
        when (pos % 5) {
            0 -> {
                sheetListButton?.setBackgroundResource(if (pressed) R.drawable.sheet_list_pressed_yellow else R.drawable.sheet_list_normal_yellow)
            }
            1 -> {
                sheetListButton?.setBackgroundResource(if (pressed) R.drawable.sheet_list_pressed_green else R.drawable.sheet_list_normal_green)
            }
            2 -> {
                sheetListButton?.setBackgroundResource(if (pressed) R.drawable.sheet_list_pressed_pink else R.drawable.sheet_list_normal_pink)
            }
            3 -> {
                sheetListButton?.setBackgroundResource(if (pressed) R.drawable.sheet_list_pressed_blue else R.drawable.sheet_list_normal_blue)
            }
            4 -> {
                sheetListButton?.setBackgroundResource(if (pressed) R.drawable.sheet_list_pressed_purple else R.drawable.sheet_list_normal_purple)
            }
        }
    }

    /**
     * Uses the same five-colour cycle as setSheetPressed, but always picks the normal list
     * drawable and also recolours the detail button background.
     */
    private fun setSheetBackground(pos: Int) {
        when (pos % 5) {
            0 -> {
                sheetListButton?.setBackgroundResource(R.drawable.sheet_list_normal_yellow)
                sheetDetailButton?.setBackgroundResource(R.drawable.sheet_detail_yellow_background)
            }
            1 -> {
                sheetListButton?.setBackgroundResource(R.drawable.sheet_list_normal_green)
                sheetDetailButton?.setBackgroundResource(R.drawable.sheet_detail_green_background)
            }
            2 -> {
                sheetListButton?.setBackgroundResource(R.drawable.sheet_list_normal_pink)
                sheetDetailButton?.setBackgroundResource(R.drawable.sheet_detail_pink_background)
            }
            3 -> {
                sheetListButton?.setBackgroundResource(R.drawable.sheet_list_normal_blue)
                sheetDetailButton?.setBackgroundResource(R.drawable.sheet_detail_blue_background)
            }
            4 -> {
                sheetListButton?.setBackgroundResource(R.drawable.sheet_list_normal_purple)
                sheetDetailButton?.setBackgroundResource(R.drawable.sheet_detail_purple_background)
            }
        }
        // Padding and gravity are restored after the background swap, which can change the view's
        // padding.
        sheetListButton?.setPadding(AppUtils.dp(14), AppUtils.dp(14), AppUtils.dp(14), AppUtils.dp(14))
        sheetListButton?.gravity = Gravity.CENTER_VERTICAL
    }

    override fun onFragmentResume() {
        super.onFragmentResume()
        setStatusBar(R.color.color_F7F7F7, R.color.black, true)
    }

    override fun onFragmentShow() {
        super.onFragmentShow()
        // 当Fragment恢复显示时，重新设置状态栏颜色
        Handler(Looper.getMainLooper()).postDelayed({
            setStatusBar(R.color.color_F7F7F7, R.color.black, true)
        }, 100)
        TrackSdk.onEvent("home_show", "navigation.show", StatsHelper.getModuleName(), null,null, requireContext().getString(R.string.study),null)
    }

    override fun onDisconnected() {
    }

    /**
     * The grade label first gets a placeholder that depends on login state; PlanTitleListener
     * replaces it if a matching plan title arrives. loadPathData is called with reset true, so the
     * section request runs unless one is already in flight.
     */
    override fun refreshView() {
        showLoading()
        if (AppUtils.isLoggedIn()) {
            gradeText?.setText(R.string.no_setting)
        } else {
            gradeText?.setText(R.string.go_login)
        }
        loadPathData()
    }

    fun showLoading() {
        networkErrorLayout?.visibility = View.GONE
        loadingProgress?.visibility = View.VISIBLE
        (loadingProgress?.parent as View?)?.visibility = View.VISIBLE
    }

    fun hideLoading() {
        loadingProgress?.visibility = View.GONE
        (loadingProgress?.parent as View?)?.visibility = View.GONE
    }

    /**
     * Each of the four view states sets both the error layout and the loading views, so any state
     * can follow any other without leftover views.
     */
    private fun showContent() {
        networkErrorLayout?.visibility = View.GONE
        loadingProgress?.visibility = View.GONE
        (loadingProgress?.parent as View?)?.visibility = View.GONE
        pathRecycler?.visibility = View.VISIBLE
    }

    private fun showEmptyState() {
        // Empty data reuses the network-error layout with different text and image.
        networkErrorText?.setText(R.string.data_empty)
        networkErrorImage?.setImageResource(R.drawable.empty_data)
        networkErrorLayout?.visibility = View.VISIBLE
        loadingProgress?.visibility = View.GONE
        (loadingProgress?.parent as View?)?.visibility = View.GONE
        pathRecycler?.visibility = View.GONE
    }

    private fun showNetworkError() {
        networkErrorText?.setText(R.string.network_error)
        networkErrorImage?.setImageResource(R.drawable.error_network)
        networkErrorLayout?.visibility = View.VISIBLE
        loadingProgress?.visibility = View.GONE
        (loadingProgress?.parent as View?)?.visibility = View.GONE
        pathRecycler?.visibility = View.GONE
    }

    fun isPendingLoad(): Boolean {
        // True only when neither flag is set: before the first load, or after a failure that
        // cleared both flags.
        return !requestState.isLoading() && !requestState.isLoaded()
    }

    fun dismissPathDialog() {
        // dismissAllowingStateLoss does not throw when state was already saved. Any other
        // exception is printed and swallowed, so callers in onDestroy and event handlers carry on.
        try {
            pathListDialog?.dismissAllowingStateLoss()
        } catch (ignored: Exception) {
            ignored.printStackTrace()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Raises Glide's memory category for this screen's images; nothing in this fragment sets
        // it back.
        Glide.get(mActivity).setMemoryCategory(MemoryCategory.HIGH)
        // EventBus 2 delivers events to methods named onEventMainThread on the main thread.
        // Registration here is paired with the isRegistered check and unregister in onDestroy.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        dismissPathDialog()
        super.onDestroy()
    }

    fun onEventMainThread(loginSuccessEvent: LoginSuccessEvent?) {
        // The dialog is dismissed before the reload so it does not stay open over the refreshed
        // data.
        dismissPathDialog()
        refreshView()
    }

    fun onEventMainThread(loginResultEvent: LoginResultEvent) {
        refreshView()
    }

    fun onEventMainThread(babyInfoChangedEvent: BabyInfoChangedEvent) {
        refreshView()
    }

    fun onEventMainThread(loginChangedEvent: LoginChangedEvent) {
        refreshView()
    }

    fun onEventMainThread(profileChangedEvent: ProfileChangedEvent) {
        refreshView()
    }

    /**
     * Only the word-card counter is reloaded; sections and the grade label are untouched.
     */
    fun onEventMainThread(wordCardRefreshEvent: WordCardRefreshEvent) {
        loadWordCards()
    }

    fun onEventMainThread(showPathDialogEvent: ShowPathDialogEvent) {
        // The shared showing flag is reset before the dialog is shown again on the top activity,
        // which must be a FragmentActivity.
        PathDialogState.isShowing = false
        val context = ActivityUtils.getTopActivity()
        (context as FragmentActivity).supportFragmentManager.apply {
            pathListDialog.show(this, "PathListDialog")
        }
    }

    // Updates the previously and the newly tracked item adapters with the selected video
    fun onEventMainThread(videoSelectedEvent: VideoSelectedEvent) {
        // Falls back to the last adapter when no current one is set, so the first selection still
        // has an adapter to update.
        if (currentItemAdapter == null) {
            currentItemAdapter = lastItemAdapter
        }
        val index = findVideoIndex(videoSelectedEvent.videoId)
        // Order matters: the old adapter receives the previous index before lastVideoIndex is
        // overwritten, and the new adapter receives the freshly found index. Afterwards both
        // references point at the same adapter for the next event.
        currentItemAdapter?.updatePlayingVideo(videoSelectedEvent.videoId, lastVideoIndex)
        lastItemAdapter?.updatePlayingVideo(videoSelectedEvent.videoId, index)
        currentItemAdapter = lastItemAdapter
        lastVideoIndex = index
    }

    /**
     * Flattens the albums of one section at a time into a single list and returns the video's
     * position within that section's list, not across all sections. Example: a section with albums
     * of 2 and 3 videos, where the id matches the first video of the second album, returns 2. It
     * returns 0 when there is no data or no match, the same value as a match at the first
     * position. As a side effect, each visited video gets its album's id written into albumId.
     */
    fun findVideoIndex(videoId: Int): Int {
        val data = pathAdapter.items
        if (data == null || data.size <= 0) {
            return 0
        }
        for (sectionData in data) {
            if (sectionData == null) {
                continue
            }
            var albums = sectionData.albums
            if (albums == null || albums.size == 0) {
                continue
            }
            // Rebuilt for each section, which is why the returned index restarts at 0 in every
            // section.
            val videos: MutableList<Video> = ArrayList()
            for (album in albums) {
                if (album == null) {
                    continue
                }
                val albumVideos = album.videos
                if (albumVideos == null || albumVideos.size == 0) {
                    continue
                }
                for (albumVideo in albumVideos) {
                    if (albumVideo == null) {
                        continue
                    }
                    albumVideo.albumId = album.id
                    videos.add(albumVideo)
                }
            }
            val size = videos.size
            for (i in 0 until size) {
                val video: Video = videos[i]
                if (video.id == videoId) {
                    return i
                }
            }
        }
        return 0
    }

    /**
     * Numbers non-null albums with a single 1-based counter that runs across all sections.
     * Sections with 2 and 3 albums get 1, 2 and then 3, 4, 5. Null sections and null albums are
     * skipped and do not use up a number.
     */
    private fun assignAlbumIndexes(sections: List<SectionDataBean?>) {
        var index = 1
        val sectionSize = sections.size
        for (sectionIndex in 0 until sectionSize) {
            val sectionData = sections[sectionIndex]
            if (sectionData == null) {
                continue
            }
            val albums: List<Album?> = sectionData.albums
            if (albums.size == 0) {
                continue
            }
            val albumSize = albums.size
            for (albumIndex in 0 until albumSize) {
                val album = albums[albumIndex]
                if (album == null) {
                    continue
                }
                album.pathItemIndex = index
                index += 1
            }
        }
    }

    /**
     * Sets the level id and name that the detail button, the stats calls and the stage title read.
     */
    private fun bindLevelInfo(data: PathDataBean) {
        levelId = data.id
        levelName = data.name
    }

    /**
     * Runs a pre-login check first. On success it opens ELoginActivity; on failure it opens
     * PhoneNumberVerifyActivity with the same arguments, so the user always reaches a login
     * screen.
     */
    fun startLoginFlow() {
        LoginUtils.checkPreLogin(object : LoginUtils.LoginCallback {
            override fun onSuccess() {
                Log.d(logTag, "\u542f\u52a8\u6388\u6743\u9875\u518d\u9884\u767b\u5f55-\u9884\u767b\u5f55\u6210\u529f")
                ELoginActivity.start(mActivity, 0, 23717113, false)
            }

            override fun onFailed(msg: String) {
                Log.e(logTag, "\u542f\u52a8\u6388\u6743\u9875\u518d\u9884\u767b\u5f55-\u9884\u767b\u5f55\u5931\u8d25 msg" + msg)
                PhoneNumberVerifyActivity.start(mActivity, 0, 23717113, false)
            }
        })
    }

    /**
     * The three requests are independent and their callbacks can arrive in any order. The plan
     * list and word cards are always requested; the section request depends on reset and
     * requestState.
     */
    fun loadPathData(reset: Boolean = true) {
        val gradeCode: String = Preferences.getInstance(AppContextHolder.getAppContext()).gradeCode
        loadPlanList(gradeCode)
        loadWordCards()
        loadPathSections(reset)
    }

    fun loadPlanList(gradeCode: String) {
        // PlanTitleListener is a static nested class that is given the fragment explicitly, and it
        // checks isAdded before touching views or resources.
        ApiClient.create(PlanApi::class.java).plans.enqueue(
                PlanTitleListener(gradeCode, this)
        )
    }

    fun loadPathSections(reset: Boolean) {
        // A request already in flight wins. This call only hides the spinner that refreshView or
        // onConnected just showed.
        if (requestState.isLoading()) {
            hideLoading()
            return
        }
        // A non-reset call (from onConnected) skips the request once data is marked loaded.
        if (!reset && requestState.isLoaded()) {
            hideLoading()
            return
        }
        // Both flags are set before the request starts, so isPendingLoad turns false at once. The
        // failure callback clears both, which lets onConnected retry later.
        requestState.setLoading(true)
        requestState.setLoaded(true)
        val babyId = Preferences.getInstance(AppContextHolder.getAppContext()).babyId

        ApiClient.create(PathApi::class.java).getPathData(
            babyId
        ).enqueue(object : BaseApiListener() {
            private fun onPathLoaded(data: PathDataBean?) {
                requestState.setLoading(false)
                if (data == null) {
                    showEmptyState()
                    return
                }
                bindLevelInfo(data)
                sections = data.sections as ArrayList<SectionDataBean>
                if (sections.isNotEmpty()) {
                    sheetStageTitle?.setText(levelName)
                    // coerceIn keeps the index valid when the new data has fewer sections than the
                    // old scroll position. For example, position 7 with 3 sections reads section
                    // 2.
                    sheetStageDesc?.setText(sections[firstVisiblePosition.coerceIn(0, sections.size - 1)].name)
                    requestState.setLoaded(true)
                    assignAlbumIndexes(sections)
                    // The stored selected video id is passed to the adapter with the sections.
                    val selectedVideoId = Preferences.getInstance(AppContextHolder.getAppContext()).selectedVideoId
                    pathAdapter.setData(sections, selectedVideoId)
                    showContent()
                } else {
                    showEmptyState()
                }
            }

            override fun onApiSuccess(dataBean: Any?) {
                onPathLoaded(dataBean as PathDataBean?)
            }

            override fun onApiFailure(errorMsg: ApiErrorMessage?) {
                // Clearing both flags marks the load as pending again, so the next onConnected
                // retries it.
                requestState.setLoading(false)
                requestState.setLoaded(false)
                showNetworkError()
            }
        })
    }

    fun loadWordCards() {
        ApiClient.create(PathApi::class.java).getWordCards(
                1,
                999,
        ).enqueue(object : BaseApiListener() {
            private fun onWordCardsLoaded(data: List<MyWordCard?>?) {
                if (data == null) {
                    // Missing word-card data shows the empty state only when no sections are
                    // loaded either; otherwise the path content stays visible.
                    if (sections.isEmpty()) showEmptyState()
                    return
                }
                updateWordCardCount(data)
            }

            override fun onApiSuccess(data: Any?) {
                onWordCardsLoaded(data as List<MyWordCard?>?)
            }

            override fun onApiFailure(errorMsg: ApiErrorMessage?) {
                // A word-card failure also clears the section flags and shows the network error,
                // even when sections loaded successfully.
                requestState.setLoading(false)
                requestState.setLoaded(false)
                showNetworkError()
            }
        })
    }

    /**
     * Counts non-null cards whose status is 1. Statuses [1, 0, 1, null] give a count of 2 and show
     * the spot. With no such card the spot is hidden and WordCardEmptyEvent is posted, and the
     * count reads 0.
     */
    private fun updateWordCardCount(data: List<MyWordCard?>) {
        var hasNewWordCard = false
        var newWordCardCount = 0
        for (item in data) {
            if (item == null) {
                continue
            }
            if (1 == item.status) {
                newWordCardCount += 1
                hasNewWordCard = true
            }
        }
        if (hasNewWordCard) {
            myWordCardSpot?.visibility = View.VISIBLE
        } else {
            myWordCardSpot?.visibility = View.GONE
            EventBus.getDefault().post(WordCardEmptyEvent())
        }
        myWordCardCount?.text = newWordCardCount.toString()
    }

    private class PlanTitleListener(private val gradeCode: String, private val fragment: PathFragment) : BaseApiListener() {

        /**
         * Searches for the first plan whose non-empty code equals the stored grade code. Its
         * title, colour-formatted by SpannableUtils.colorFirstWord with two colour resources,
         * replaces the grade label. A matching plan with an empty title ends the search, leaving
         * the placeholder from refreshView.
         */
        override fun onApiSuccess(dataBean: Any?) {
            val dataList = dataBean as List<PlanDataBean?>?
            if (dataList == null || dataList.size == 0) {
                return
            }
            val size = dataList.size
            for (i in 0 until size) {
                val data = dataList[i]
                if (data == null) {
                    continue
                }
                val code: String = data.code
                if (TextUtils.isEmpty(code)) {
                    continue
                }
                if (code != gradeCode) {
                    continue
                }
                val gradePlanName: String = data.title
                if (TextUtils.isEmpty(gradePlanName)) {
                    return
                }
                // The response may arrive after the fragment is detached, when resources and views
                // must not be used.
                if (!fragment.isAdded) return
                val gradeText = fragment.gradeText ?: return
                gradeText.setText(
                        SpannableUtils.colorFirstWord(
                                gradePlanName, fragment.resources.getColor(R.color.color_2E2E2E), fragment.resources.getColor(R.color.color_00CB64)
                        )
                )
                return
            }
        }

        /**
         * On failure the grade label keeps the placeholder set by refreshView.
         */
        override fun onApiFailure(errorMsg: ApiErrorMessage?) {
        }
    }

    /**
     * These fields are static, so every PathFragment instance and every caller of the setters
     * share one pair of adapters and one index. The VideoSelectedEvent handler reads and rewrites
     * them.
     */
    companion object {
        private var lastItemAdapter: PathItemAdapter? = null
        private var currentItemAdapter: PathItemAdapter? = null
        private var lastVideoIndex = 0

        fun setLastItemAdapter(adapter: PathItemAdapter?) {
            lastItemAdapter = adapter
        }

        fun setCurrentItemAdapter(adapter: PathItemAdapter?) {
            currentItemAdapter = adapter
        }

        fun setLastVideoIndex(index: Int) {
            lastVideoIndex = index
        }
    }
}
