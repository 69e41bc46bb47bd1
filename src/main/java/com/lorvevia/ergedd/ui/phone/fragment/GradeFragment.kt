/*
 * Drives a grade tab that shows study plans for the grade code stored in Preferences. loadData
 * fires two independent requests: one finds the grade whose code matches and shows its title, and
 * the other fetches album categories for that code into StudyPlanAdapter. Three RequestUIState
 * objects guard against duplicate requests and let non-refresh calls skip data that is already
 * loaded. EventBus events, registered in onCreate and dropped in onDestroy, trigger full reloads
 * through initData. A PlanChildrenClickEvent scrolls the page and pops up a course card whose
 * button goes through openCourse, which opens a dialog or a reading screen depending on progress
 * and VIP status.
 */
package com.lorvevia.ergedd.ui.phone.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.blankj.utilcode.util.NetworkUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.MemoryCategory
import com.lorvevia.ergedd.AppContext
import com.lorvevia.ergedd.Preferences
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.api.ApiErrorMessage
import com.lorvevia.ergedd.api.BaseApiListener
import com.lorvevia.ergedd.data.Album
import com.lorvevia.ergedd.data.PlanChildren
import com.lorvevia.ergedd.data.PlanDataBean
import com.lorvevia.ergedd.data.RequestUIState
import com.lorvevia.ergedd.data.StudyPlan
import com.lorvevia.ergedd.data.User
import com.lorvevia.ergedd.event.CloseEvent2
import com.lorvevia.ergedd.event.ClearStateEvent
import com.lorvevia.ergedd.event.PlanChildrenClickEvent
import com.lorvevia.ergedd.event.RefreshEvent
import com.lorvevia.ergedd.event.SheetChangedEvent
import com.lorvevia.ergedd.event.VisibilityEvent
import com.lorvevia.ergedd.router.UrlRouter
import com.lorvevia.ergedd.track.TrackParams
import com.lorvevia.ergedd.ui.base.UIBaseFragment
import com.lorvevia.ergedd.ui.phone.activity.AudiosActivity
import com.lorvevia.ergedd.ui.phone.activity.ELoginActivity
import com.lorvevia.ergedd.ui.phone.activity.FollowUpReadingActivity
import com.lorvevia.ergedd.ui.phone.activity.HistoryRecordActivity
import com.lorvevia.ergedd.ui.phone.activity.PhoneNumberVerifyActivity
import com.lorvevia.ergedd.ui.phone.activity.SearchActivity
import com.lorvevia.ergedd.ui.phone.activity.SelectBabyAgeActivity
import com.lorvevia.ergedd.ui.phone.activity.VideoAlbumActivity
import com.lorvevia.ergedd.ui.phone.adapter.StudyPlan1Adapter
import com.lorvevia.ergedd.ui.phone.adapter.StudyPlanAdapter
import com.lorvevia.ergedd.ui.phone.adapter.listener.AlbumItemClickListener
import com.lorvevia.ergedd.ui.phone.adapter.listener.ViewClickListener
import com.lorvevia.ergedd.ui.phone.player.VideoPlayerActivityV5
import com.lorvevia.ergedd.util.LoginUtils
import com.lorvevia.ergedd.util.SpannableUtils
import com.lorvevia.ergedd.util.Utility
import com.lorvevia.ergedd.view.CommonTextView
import com.lorvevia.ergedd.view.dialog.BaseDialogFragment
import com.lorvevia.ergedd.view.dialog.GrownPlanDialog
import com.lorvevia.ergedd.util.DisplayUtils
import com.lorvevia.track.TrackSdk
import com.brironix.ergedd.api.ApiClientV2
import com.brironix.ergedd.api.service.AccountApi
import com.brironix.ergedd.api.service.AlbumService
import de.greenrobot.event.EventBus

/**
 * Acts as its own network-status listener, so a reconnect can resume loading that never finished.
 */
class GradeFragment : UIBaseFragment(), NetworkUtils.OnNetworkStatusChangedListener {

    private var studyPlanList: RecyclerView? = null
    private var networkErrorProgress: ProgressBar? = null
    private var networkErrorLayout: LinearLayout? = null
    private var gradePathCourseAnim: LottieAnimationView? = null
    private var scrollView: NestedScrollView? = null

    /**
     * Adapter for the main category list. Its plans list is also indexed by position in the click
     * listeners set up in bindViews.
     */
    private val studyPlanAdapter = StudyPlanAdapter()
    /**
     * Bound to the second list in bindViews. No code in this class feeds it data.
     */
    private val studyPlan1Adapter = StudyPlan1Adapter()

    private var pathPopup: PopupWindow? = null
    /**
     * Guards loadStudyPlans. It is also read, together with studyPlan1State, by isRequestPending.
     */
    private val studyPlanState = RequestUIState()
    private val studyPlan1State = RequestUIState()
    /**
     * Guards loadGradeName on its own, so the grade title and the plan list can load and fail
     * independently.
     */
    private val gradeState = RequestUIState()

    private val tag: String = "grade"
    /**
     * Title shown in the header. It keeps this default until loadGradeName finds a grade whose
     * code matches.
     */
    private var gradeName = "未登录"
    /**
     * Set to true by the scroll listeners on both lists in bindViews.
     */
    private var scrolled = false
    /**
     * Subtracted from the usable screen height when deciding whether a tapped course card needs
     * the page scrolled. It starts at 0.
     */
    private var scrollOffset = 0

    private var templateLayout1: RelativeLayout? = null
    private var templateLayout2: RelativeLayout? = null
    private var topHomeBar: View? = null
    private var searchLayout: LinearLayout? = null
    private var gradeTargetText: TextView? = null
    private var yintaoStudyPlanList: RecyclerView? = null
    private var gradeTextLayout: LinearLayout? = null
    private var gradeText: TextView? = null
    private var gradeBottomArrow: ImageView? = null
    private var historyContainer: LinearLayout? = null
    private var todayTimeText: CommonTextView? = null
    private var accumulateTimeText: CommonTextView? = null
    private var emptyContent: LinearLayout? = null
    private var gradeSetAgeText: CommonTextView? = null

    /**
     * Opts into the base class's network listening. The listener it uses comes from
     * createNetworkListener, which returns this fragment.
     */
    override fun needNetworkListener(): Boolean {
        return true
    }

    override fun onLazyBeforeView() {
        super.onLazyBeforeView()
    }

    /**
     * Shows the error layout and hides the empty view, the spinner, the spinner's parent container
     * and both lists. If networkErrorProgress is null, the parent expression is null and the cast
     * and safe call skip the update.
     */
    private fun showErrorState() {
        networkErrorLayout?.visibility = View.VISIBLE
        emptyContent?.visibility = View.GONE
        networkErrorProgress?.visibility = View.GONE
        networkErrorProgress?.parent.let {
            (it as View?)?.visibility = View.GONE
        }
        studyPlanList?.visibility = View.GONE
        yintaoStudyPlanList?.visibility = View.GONE
    }

    /**
     * Restores the default header: a transparent bar, visible history and search entries, and the
     * first template layout in place of the second. The current gradeName is redrawn with its
     * first word in a different colour, so the stored name stays visible before loadGradeName
     * finishes.
     */
    private fun showGradeTitle(code: String) {
        topHomeBar?.setBackgroundColor(resources.getColor(R.color.transparent))
        historyContainer?.visibility = View.VISIBLE
        searchLayout?.visibility = View.VISIBLE
        gradeText?.text = SpannableUtils.colorFirstWord(gradeName, resources.getColor(R.color.color_242424), resources.getColor(R.color.color_00CB64))
        gradeBottomArrow?.setImageResource(R.drawable.grade_bottom_arrow)
        templateLayout1?.visibility = View.VISIBLE
        templateLayout2?.visibility = View.GONE
        gradePathCourseAnim?.visibility = View.GONE
    }

    /**
     * Runs the pre-login check. On failure it falls back to the phone-number verification screen;
     * on success it opens the login screen. Both screens get the same arguments.
     */
    private fun showLoginFlow() {
        LoginUtils.checkPreLogin(object : LoginUtils.LoginCallback {
            override fun onFailed(msg: String) {
                Log.e(tag, "启动授权页再预登录-预登录失败 msg$msg")
                PhoneNumberVerifyActivity.startWithParams(hostActivity, 0, 23717113, false)
            }

            override fun onSuccess() {
                Log.d(tag, "启动授权页再预登录-预登录成功")
                ELoginActivity.startLoginWithOptions(hostActivity, 0, 23717113, false)
            }
        })
    }

    /**
     * Reloads only while isRequestPending reports unfinished work. fromRefresh is false, so
     * requests that already succeeded are not repeated.
     */
    override fun onConnected(networkType: NetworkUtils.NetworkType) {
        if (isRequestPending()) {
            showLoading()
            loadData(false)
        }
    }

    override fun onDisconnected() {}

    /**
     * Sends a click event with a "<gradeCode>_<pageName>" source and a truncated course title,
     * then picks a target. A VIP-only course for a non-VIP user shows GrownPlanDialog on the top
     * activity's fragment manager. A learned or started course that is not locked opens
     * FollowUpReadingActivity. A course that is neither learned nor started and not VIP-locked
     * opens nothing.
     */
    private fun openCourse(children: PlanChildren, pageName: String) {
        val gradeCode: String = Preferences.getInstance(AppContext.application).gradeCode
        TrackSdk.onEvent("learn_show",
            "learn_click", null, "${gradeCode}_${pageName}",
            gradeCode,
            "courseLT_${children.item_id}_${TrackParams.truncate(children.title)}",
            null)

        // Learned and started courses go through the same VIP check, so the two branches reach
        // identical outcomes.
        if (children.learned) {
            if (children.is_vip && !User.isVip()) {
                //会员课程
                val grownPlanDialog: BaseDialogFragment = GrownPlanDialog()
                grownPlanDialog.show((com.blankj.utilcode.util.ActivityUtils.getTopActivity() as FragmentActivity).supportFragmentManager, "AudioListDialog")
            } else {
                //已学习课程
                FollowUpReadingActivity.open(hostActivity, children.item_id, 0, "", false, -1)
            }
        } else if (children.isStart) {
            if (children.is_vip && !User.isVip()) {
                //会员课程
                val grownPlanDialog: BaseDialogFragment = GrownPlanDialog()
                grownPlanDialog.show((com.blankj.utilcode.util.ActivityUtils.getTopActivity() as FragmentActivity).supportFragmentManager, "AudioListDialog")
            } else {
                FollowUpReadingActivity.open(hostActivity, children.item_id, 0, "", false, -1)
            }
        } else {
            if (children.is_vip && !User.isVip()) {
                //会员课程
                val grownPlanDialog: BaseDialogFragment = GrownPlanDialog()
                grownPlanDialog.show((com.blankj.utilcode.util.ActivityUtils.getTopActivity() as FragmentActivity).supportFragmentManager, "AudioListDialog")
            }
        }
    }

    /**
     * Is false when both plan states are loading and when both are loaded. Otherwise it is true.
     * For example, studyPlanState loading while studyPlan1State is not gives true for the first
     * clause and true for the second, so the result is true.
     */
    private fun isRequestPending(): Boolean {
        return !(studyPlanState.isLoading && studyPlan1State.isLoading) && !(studyPlanState.isLoaded && studyPlan1State.isLoaded)
    }

    /**
     * Hides the spinner and its parent container without changing the error, empty or list views.
     * loadStudyPlans uses it when it skips a request.
     */
    private fun hideLoading() {
        networkErrorProgress?.visibility = View.GONE
        networkErrorProgress?.parent.let {
            (it as View?)?.visibility = View.GONE
        }
    }

    /**
     * Builds the course card popup and stores it in pathPopup without showing it. The caller shows
     * it after reading the measured width. The enter button routes through openCourse, so the card
     * and the click share the same VIP and progress rules.
     */
    fun showPathPopup(context: Context, children: PlanChildren, index: Int, partTitle: String) {
        val dialogView = LayoutInflater.from(context).inflate(R.layout.popup_grade_path, null, false)
        val dialogParentLayout = dialogView?.findViewById<LinearLayout>(R.id.grade_path_course_layout)
        val dialogTitle = dialogView?.findViewById<TextView>(R.id.grade_path_course_name)
        val dialogContent = dialogView?.findViewById<TextView>(R.id.grade_path_course_desc)
        val enterCourse = dialogView?.findViewById<LinearLayout>(R.id.grade_path_enter_layout)
        val enterCourseText = dialogView?.findViewById<TextView>(R.id.grade_path_enter_text)

        enterCourse?.setOnClickListener {
            openCourse(children, partTitle)
        }

        // Locked cards are VIP-only for a non-VIP user, or not yet started. They get a white
        // bubble, grey text and the unlock label. Open cards get a red bubble, white text and the
        // restudy label.
        if (children.learned) {
            if (children.is_vip && !User.isVip()) {
                //会员课程
                enterCourseText?.text = context.resources.getString(R.string.grade_unlock_text)
                // Index parity picks which way the bubble points. For example, index 4 uses the
                // right-hand drawable and index 3 uses the left-hand one.
                if (index % 2 == 0) {
                    dialogParentLayout?.setBackgroundResource(R.drawable.grade_path_dialog_white_right)
                } else {
                    dialogParentLayout?.setBackgroundResource(R.drawable.grade_path_dialog_white_left)
                }
                enterCourse?.setBackgroundResource(R.drawable.grade_path_unlock_bg)
                enterCourseText?.setTextColor(context.resources.getColor(R.color.color_B9B9B9))
                dialogTitle?.setTextColor(context.resources.getColor(R.color.color_B9B9B9))
                dialogContent?.setTextColor(context.resources.getColor(R.color.color_B9B9B9))
            } else {
                //已学习课程
                enterCourseText?.text = context.resources.getString(R.string.grade_restudy_text)
                if (index % 2 == 0) {
                    dialogParentLayout?.setBackgroundResource(R.drawable.grade_path_dialog_red_right)
                } else {
                    dialogParentLayout?.setBackgroundResource(R.drawable.grade_path_dialog_red_left)
                }
                enterCourse?.setBackgroundResource(R.drawable.grade_path_restudy_bg)
                enterCourseText?.setTextColor(context.resources.getColor(R.color.color_FD6512))
                dialogTitle?.setTextColor(context.resources.getColor(R.color.white))
                dialogContent?.setTextColor(context.resources.getColor(R.color.white))
            }
        } else if (children.isStart) {
            if (children.is_vip && !User.isVip()) {
                //会员课程
                enterCourseText?.text = context.resources.getString(R.string.grade_unlock_text)
                if (index % 2 == 0) {
                    dialogParentLayout?.setBackgroundResource(R.drawable.grade_path_dialog_white_right)
                } else {
                    dialogParentLayout?.setBackgroundResource(R.drawable.grade_path_dialog_white_left)
                }
                enterCourse?.setBackgroundResource(R.drawable.grade_path_unlock_bg)
                enterCourseText?.setTextColor(context.resources.getColor(R.color.color_B9B9B9))
                dialogTitle?.setTextColor(context.resources.getColor(R.color.color_B9B9B9))
                dialogContent?.setTextColor(context.resources.getColor(R.color.color_B9B9B9))
            } else {
                enterCourseText?.text = context.resources.getString(R.string.grade_restudy_text)
                if (index % 2 == 0) {
                    dialogParentLayout?.setBackgroundResource(R.drawable.grade_path_dialog_red_right)
                } else {
                    dialogParentLayout?.setBackgroundResource(R.drawable.grade_path_dialog_red_left)
                }
                enterCourse?.setBackgroundResource(R.drawable.grade_path_restudy_bg)
                enterCourseText?.setTextColor(context.resources.getColor(R.color.color_FD6512))
                dialogTitle?.setTextColor(context.resources.getColor(R.color.white))
                dialogContent?.setTextColor(context.resources.getColor(R.color.white))
            }
        } else {
            enterCourseText?.text = context.resources.getString(R.string.grade_unlock_text)
            if (index % 2 == 0) {
                dialogParentLayout?.setBackgroundResource(R.drawable.grade_path_dialog_white_right)
            } else {
                dialogParentLayout?.setBackgroundResource(R.drawable.grade_path_dialog_white_left)
            }
            enterCourse?.setBackgroundResource(R.drawable.grade_path_unlock_bg)
            enterCourseText?.setTextColor(context.resources.getColor(R.color.color_B9B9B9))
            dialogTitle?.setTextColor(context.resources.getColor(R.color.color_B9B9B9))
            dialogContent?.setTextColor(context.resources.getColor(R.color.color_B9B9B9))
        }
        dialogTitle?.text = children.title
        dialogContent?.text = children.description

        //创建窗体
        pathPopup = PopupWindow(-2, -2)
        pathPopup!!.contentView = dialogView
        // A background drawable is set alongside isOutsideTouchable below, so that touches outside
        // the popup can dismiss it.
        pathPopup?.setBackgroundDrawable(context.resources.getDrawable(R.color.transparent))

        //设置外部可点击
        pathPopup?.isOutsideTouchable = true
        pathPopup?.isTouchable = true
        //设置样式
        pathPopup?.animationStyle = 2
        //测量popupWindow
        pathPopup?.contentView?.measure(0, 0)

        pathPopup?.setOnDismissListener {

        }
    }


    /**
     * Each time the tab becomes visible, sends a navigation event, redraws the header and study
     * times, then sends a summary event built from the user, grade, age and times.
     */
    override fun onVisible() {
        super.onVisible()
        val params = TrackParams
        TrackSdk.onEvent("home_show",
            "navigation.show",
            params.getGradeCode2(),
            null,
            null,
            requireContext().getString(R.string.grade),
            null)
        val gradeCode: String = Preferences.getInstance(AppContext.application).gradeCode
        showGradeTitle(gradeCode)
        updateStudyTime()

        params.subSource = "learn_show"
        var trackedGradeCode = Preferences.getInstance(AppContext.application).gradeCode
        // A missing or empty grade code is sent as the literal text "null", so the label keeps a
        // fixed number of underscore-separated fields.
        if (trackedGradeCode == null || trackedGradeCode.isEmpty()) {
            trackedGradeCode = "null"
        }
        var todayTime: String?
        var totalTime: String?
        if (Utility.isLogin()) {
            todayTime = User.current.today_study_hours_text
            if (todayTime.isNullOrEmpty()) {
                todayTime = "0" + AppContext.application.getString(R.string.min)
            }
        } else {
            todayTime = Utility.formatDuration(Preferences.getInstance(requireContext()).getTodayStudyDuration())
        }
        if (Utility.isLogin()) {
            totalTime = User.current.study_hours_text
            if (totalTime.isNullOrEmpty()) {
                totalTime = "0" + AppContext.application.getString(R.string.min)
            }
        } else {
            totalTime = Utility.formatDuration(Preferences.getInstance(requireContext()).getTotalStudyDuration())
        }
        val babyAge: Int = Preferences.getInstance(AppContext.application).babyAge
        val userId = User.getCurrent()?.id ?: "null"
        // Produces userId_grade_age_today_total. For example, user 42 with grade g1 and age 3
        // gives "42_g1_3_<today>_<total>". An absent user contributes "null".
        val label = "$userId" + "_" + trackedGradeCode + "_" + babyAge + "_" + todayTime + "_" + totalTime
        TrackSdk.onEvent("learn_show", "learn_show_all", label,
            pendingTrackPage,
            if (params.lastView in arrayOf("home", "mine", "list_audio", "catalog", "player_video", "gradetab")) params.lastView else null
        )
        // pendingTrackPage is used once and cleared, and lastView is then marked as this tab so
        // the next page sees it as the source.
        pendingTrackPage = null
        params.lastView = "gradetab"
    }

    /**
     * Dismisses and drops the course card so it does not stay on screen over another tab.
     */
    override fun onInvisible() {
        super.onInvisible()
        if (pathPopup != null) pathPopup!!.dismiss()
        pathPopup = null
    }

    override fun onPageInvisible() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Raises Glide's memory category for this fragment's host activity.
        Glide.get(hostActivity).setMemoryCategory(MemoryCategory.HIGH)
        // Registering here pairs with the unregister in onDestroy. EventBus calls the
        // onEventMainThread methods below on the main thread, matching them by event type.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        // The check avoids unregistering a subscriber that is not registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }

    /**
     * A sheet change triggers a full forced reload, the same as the other reload events below.
     */
    fun onEventMainThread(event: SheetChangedEvent?) {
        initData()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_grade
    }


    /**
     * Opens the album list for one category. The extra keys are read by VideoAlbumActivity, and
     * the track page marks this tab as the source.
     */
    private fun openAlbumList(categoryId: Int, categoryName: String, showGame: Boolean) {
        val intent = Intent(requireContext(), VideoAlbumActivity::class.java)
        intent.putExtra("PARAMS_CATEGORY_ID", categoryId)
        intent.putExtra("PARAMS_CATEGORY_NAME", categoryName)
        intent.putExtra("PARAMS_CATEGORY_SHOW_GAME", showGame)
        intent.putExtra("PARAMS_TRACK_PAGE", "learn_show")
        requireContext().startActivity(intent)
    }

    /**
     * fromRefresh defaults to true, which forces both requests. The grade code is read fresh on
     * every call, so a changed grade is picked up on the next load.
     */
    private fun loadData(fromRefresh: Boolean = true) {
        val gradeCode: String = Preferences.getInstance(AppContext.application).gradeCode
        loadGradeName(fromRefresh, gradeCode)
        loadStudyPlans(fromRefresh, gradeCode)
    }

    /**
     * Returns early while a request is running, or when not refreshing and a result is already
     * loaded. isLoaded is cleared before the request, so a failure leaves it false and the next
     * non-refresh call retries.
     */
    private fun loadGradeName(fromRefresh: Boolean, gradeCode: String) {
        if (gradeState.isLoading) {
            return
        }

        if (!fromRefresh && gradeState.isLoaded) {
            return
        }

        gradeState.isLoading = true
        gradeState.isLoaded = false

        ApiClientV2.create(AccountApi::class.java)
            .getStudyPlans()
            .enqueue(object : BaseApiListener<List<PlanDataBean>>() {
                override fun onApiSuccess(data: List<PlanDataBean>?) {
                    var finish = false
                    gradeState.isLoading = false
                    // An empty or null list leaves isLoaded false, so the title request is retried
                    // later.
                    if (data.isNullOrEmpty()) return
                    gradeState.isLoaded = true
                    // forEach cannot break, so the finish flag stops after the first grade whose
                    // code matches. If nothing matches, gradeName keeps its old value but the
                    // state still counts as loaded.
                    data.forEach {
                        if (!finish && it != null) {
                            val code = it!!.code
                            if (!TextUtils.isEmpty(code) && code == gradeCode) {
                                gradeName = it!!.title
                                if (!TextUtils.isEmpty(gradeName)) {
                                    val nameSpannableString = SpannableUtils.colorFirstWord(gradeName, resources.getColor(R.color.color_2E2E2E), resources.getColor(R.color.color_00CB64))
                                    gradeText?.text = nameSpannableString
                                }
                                finish = true
                            }
                        }
                    }
                }

                override fun onApiFailure(error: ApiErrorMessage?) {
                    gradeState.isLoading = false
                }
            })

    }

    /**
     * The fragment is its own network listener, so network changes arrive in onConnected.
     */
    override fun createNetworkListener(): NetworkUtils.OnNetworkStatusChangedListener {
        return this
    }

    /**
     * Has three paths. While a request is running it only hides the spinner. With a refresh, or
     * nothing loaded yet, it fetches. When already loaded and not refreshing, it just hides the
     * spinner.
     */
    private fun loadStudyPlans(fromRefresh: Boolean, gradeCode: String) {
        if (this.studyPlanState.isLoading) {
            hideLoading()
        } else if (fromRefresh || !this.studyPlanState.isLoaded) {
            this.studyPlanState.isLoading = true
            this.studyPlanState.isLoaded = false
            ApiClientV2.create(AlbumService::class.java)
                .getCategoriesWithAlbumsV2(gradeCode, "v2")
                .enqueue(object : BaseApiListener<List<StudyPlan>?>() {
                    override fun onApiSuccess(data: List<StudyPlan>?) {
                        studyPlanState.isLoading = false
                        var validPlanList: ArrayList<StudyPlan>? = null
                        // Keeps only plans with at least one album. For example, plans A with 3
                        // albums, B with 0 and C with null albums reduce to just A.
                        if (data != null) {
                            validPlanList = ArrayList()
                            for (studyPlan in data) {
                                val albums = studyPlan.albums
                                if (albums != null && albums.isNotEmpty()) {
                                    validPlanList.add(studyPlan)
                                }
                            }
                        }

                        // An empty result shows the empty view and leaves isLoaded false, so a
                        // later reconnect or non-refresh load asks again.
                        if (validPlanList.isNullOrEmpty()) {
                            showEmptyState()
                        } else {
                            studyPlanState.isLoaded = true
                            studyPlanAdapter.setPlans(validPlanList, "v2")
                            showStudyPlans()
                        }
                    }

                    // Failure clears both flags so the next load retries, and switches to the
                    // error view.
                    override fun onApiFailure(error: ApiErrorMessage?) {
                        studyPlanState.isLoading = false
                        studyPlanState.isLoaded = false
                        showErrorState()
                    }
                })
        } else {
            hideLoading()
        }
    }

    /**
     * Shows the spinner, then forces both requests through loadData's default refresh.
     */
    override fun initData() {
        showLoading()
        loadData()
    }

    /**
     * Sets the tracking location, then opens age selection for logged-in users. Guests go to the
     * login flow instead.
     */
    private fun onAgeButtonClick() {
        TrackParams.locationName = "home"
        if (Utility.isLogin()) {
            SelectBabyAgeActivity.start(requireContext())
        } else {
            showLoginFlow()
        }
    }

    /**
     * Must run after bindViews, because both text views are dereferenced with !!. A logged-in
     * state with no current User changes nothing. Empty server texts fall back to a zero-hours
     * string.
     */
    private fun updateStudyTime() {
        if (Utility.isLogin()) {
            val user: User? = User.getCurrent()
            if (user != null) {
                val todayTime = user.today_study_hours_text
                val todayStudy =
                    if (TextUtils.isEmpty(todayTime)) "0" + requireContext().getString(R.string.hour) else todayTime
                val historyTime = user.study_hours_text
                val historyStudy =
                    if (TextUtils.isEmpty(historyTime)) "0" + requireContext().getString(R.string.hour) else historyTime
                todayTimeText!!.setText(SpannableUtils.buildHourSpan(hostActivity, todayStudy, 27, R.color.black))
                accumulateTimeText!!.setText(SpannableUtils.buildHourSpan(hostActivity, historyStudy, 27, R.color.black))
            }
        } else {
            val todayTime = Preferences.getInstance(requireContext()).getTodayStudyDuration()
            val historyTime = Preferences.getInstance(requireContext()).getTotalStudyDuration()
            todayTimeText!!.setText(SpannableUtils.buildHourSpan(hostActivity, Utility.formatDuration(todayTime), 27, R.color.black))
            accumulateTimeText!!.setText(SpannableUtils.buildHourSpan(hostActivity, Utility.formatDuration(historyTime), 27, R.color.black))
        }
    }

    /**
     * Looks up every view used elsewhere, wires both lists with vertical LinearLayoutManagers, and
     * attaches all click handlers. The other view-state methods rely on these fields being set
     * here.
     */
    override fun bindViews(containerView: View) {
        templateLayout1 = containerView.findViewById<RelativeLayout>(R.id.template_layout1)
        templateLayout2 = containerView.findViewById<RelativeLayout>(R.id.template_layout2)
        topHomeBar = containerView.findViewById(R.id.top_home_bar)
        searchLayout = containerView.findViewById<LinearLayout>(R.id.search_layout)
        gradeTargetText = containerView.findViewById<TextView>(R.id.grade_targer_text)
        yintaoStudyPlanList = containerView.findViewById<RecyclerView>(R.id.yintao_rcyStudyPlan)

        gradeTextLayout = containerView.findViewById<LinearLayout>(R.id.grade_text_layout)
        gradeText = containerView.findViewById<TextView>(R.id.grade_text)
        gradeText?.typeface = Utility.getTypeface(hostActivity)
        gradeBottomArrow = containerView.findViewById<ImageView>(R.id.grade_bottom_arrow)
        historyContainer = containerView.findViewById<LinearLayout>(R.id.history_container)
        todayTimeText = containerView.findViewById<CommonTextView>(R.id.cv_today_time)
        accumulateTimeText = containerView.findViewById<CommonTextView>(R.id.cv_accumulate_time)
        studyPlanList = containerView.findViewById(R.id.rcyStudyPlan)
        emptyContent = containerView.findViewById<LinearLayout>(R.id.empty_content)
        gradeSetAgeText = containerView.findViewById<CommonTextView>(R.id.cv_grade_set_age)
        networkErrorProgress = containerView.findViewById<ProgressBar>(R.id.pbar_network_error_loading)
        networkErrorLayout = containerView.findViewById<LinearLayout>(R.id.img_network_error_layout)
        gradePathCourseAnim = containerView.findViewById<LottieAnimationView>(R.id.grade_path_course_img)
        scrollView = containerView.findViewById(R.id.scroll_view)

        yintaoStudyPlanList?.setLayoutManager(LinearLayoutManager(requireContext()))
        yintaoStudyPlanList?.adapter = studyPlan1Adapter
        yintaoStudyPlanList?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                scrolled = true
            }
        })

        studyPlanList?.setLayoutManager(LinearLayoutManager(requireContext()))
        studyPlanList?.adapter = studyPlanAdapter
        studyPlanList?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                scrolled = true
            }
        })

        searchLayout?.setOnClickListener { view: View ->
            Utility.handleViewClick(view)
            SearchActivity.start(requireContext())
            TrackSdk.onEvent("search", "search_entrance", null, null, "gradetab")
        }

        // The animation opens an in-app web page through UrlRouter and sends its own click event.
        gradePathCourseAnim?.setOnClickListener {
            UrlRouter.openUrl(
                "hlerge://hula.com/home/commonwebView?url=" + "http://shop.example/lesson"
                        + "&hideTitleBar=true"
                        + "&hideStateBar=true"
                        + "&&source=small_lesson"
            )
            TrackSdk.onEvent("learn_show", "learn_click", null, "peppa", "courseLT")
        }

        gradeSetAgeText?.setOnClickListener { onAgeButtonClick() }
        gradeTextLayout?.setOnClickListener { onAgeButtonClick() }
        // Fills the shared TrackParams before opening history, so the history screen can read
        // where it came from.
        historyContainer?.setOnClickListener {
            val params = TrackParams
            params.level = 0
            params.itemId = ""
            params.tabName = getString(R.string.grade)
            params.subTitle = "home.righttop.history"
            HistoryRecordActivity.start(hostActivity)
        }

        studyPlanAdapter.itemClickListener = object : AlbumItemClickListener {
            override fun onAlbumClick(view: View?, data: Album, position: Int, albumIndex: Int) {
                val label: String
                // Albums of type 2 open the audio list. Every other type starts the video player.
                if (data.type == 2) {
                    requireContext().startActivity(Intent(requireContext(), AudiosActivity::class.java).apply {
                        putExtra("KEY_ALBUM", data)
                    })
                    label = "audioalbum"
                } else {
                    VideoPlayerActivityV5.start3(requireContext(), data)
                    label = "videoalbum"
                }
                val degreeLabel = "${label}_${data.id}_${data.name}"
                // A letter for the row plus a 1-based album index. For example, position 2 and
                // albumIndex 0 give "c_1".
                val subSource = ('a' + position).toString() + "_" + (albumIndex + 1).toString()
                TrackSdk.onEvent("learn_show", "learn_click", null, subSource, "sort", degreeLabel, null)
                // Reads the plan at the same position from the adapter's list to record its id and
                // name in TrackParams.
                val id = studyPlanAdapter.plans[position].id
                val name = studyPlanAdapter.plans[position].name
                val params = TrackParams
                params.lastView = "gradetab"
                params.sortCode = ('a' + position)
                params.position = albumIndex + 1
                params.pageIndex = id
                params.category = name
                params.tabName = getString(R.string.grade)
            }
        }
        // The "more" button opens the full category. Its track source uses index 0, giving for
        // example "a_0" for the first row.
        studyPlanAdapter.moreClickListener = ViewClickListener { position, more ->
            val id = studyPlanAdapter.plans[position].id
            val name = studyPlanAdapter.plans[position].name
            openAlbumList(id, name, studyPlanAdapter.plans[position].show_game)
            val itemId = "catalog_${id}_${name}"
            val subSource = ('a' + position).toString() + "_" + "0"
            TrackSdk.onEvent("learn_show", "learn_click", null, subSource, "sort", itemId, null)
            val params = TrackParams
            params.lastView = "gradetab"
            params.sortCode = ('a' + position)
            params.position = 0
            params.tabName = getString(R.string.grade)
        }

    }

    /**
     * Content state: hides the error, empty view and spinner, and shows both lists.
     */
    private fun showStudyPlans() {
        networkErrorLayout?.visibility = View.GONE
        emptyContent?.visibility = View.GONE
        networkErrorProgress?.visibility = View.GONE
        networkErrorProgress?.parent.let {
            (it as View?)?.visibility = View.GONE
        }
        studyPlanList?.visibility = View.VISIBLE
        yintaoStudyPlanList?.visibility = View.VISIBLE
    }

    /**
     * Empty state: shows only the empty view and hides the lists, the error and the spinner.
     */
    private fun showEmptyState() {
        networkErrorLayout?.visibility = View.GONE
        emptyContent?.visibility = View.VISIBLE
        networkErrorProgress?.visibility = View.GONE
        networkErrorProgress?.parent.let {
            (it as View?)?.visibility = View.GONE
        }
        studyPlanList?.visibility = View.GONE
        yintaoStudyPlanList?.visibility = View.GONE
    }

    /**
     * Shows the spinner and its container and hides the error. It leaves the lists and the empty
     * view as they were, so old content stays under the spinner.
     */
    private fun showLoading() {
        networkErrorLayout?.visibility = View.GONE
        networkErrorProgress?.visibility = View.VISIBLE
        networkErrorProgress?.parent.let {
            (it as View?)?.visibility = View.VISIBLE
        }
    }

    /**
     * Visibility, refresh and clear-state events all run the same forced reload.
     */
    fun onEventMainThread(event: VisibilityEvent) {
        initData()
    }

    fun onEventMainThread(event: RefreshEvent) {
        initData()
    }

    fun onEventMainThread(event: ClearStateEvent) {
        initData()
    }

    /**
     * Uses the shorter screen side as width and the longer as height, so the numbers match
     * portrait in either orientation.
     */
    fun onEventMainThread(event: PlanChildrenClickEvent) {
        val screenWidth: Int = DisplayUtils.getScreenWidth(hostActivity)
        val screenHeight: Int = DisplayUtils.getScreenHeight(hostActivity)
        val gradePathCourseHeightXML = Utility.dp2px(177)
        val gradePathScreenWidth = Math.min(screenWidth, screenHeight)
        val gradePathScreenHeight = Math.max(screenWidth, screenHeight)
        // Scrolls when the space below, computed as height minus 50dp minus scrollOffset, is less
        // than the 177dp card. For example, at 1px per dp, a height of 200 with offset 0 leaves
        // 150, so the page scrolls by 177 - 150 + 10 = 37.
        if (gradePathScreenHeight - Utility.dp2px(50) - scrollOffset < gradePathCourseHeightXML) {
            scrollView?.smoothScrollBy(
                0,
                gradePathCourseHeightXML - (gradePathScreenHeight - Utility.dp2px(50) - scrollOffset) + Utility.dp2px(10)
            )
        }
        val itemView: PlanChildren = event.children
        val index: Int = event.index
        val dialogAnchorView: View = event.view
        val partTitle: String = event.partTitle

        // offsetY若item为vip则添加上移
        var offsetY = 0
        // pathPopup is set by this call, so the !! reads below depend on it running first.
        showPathPopup(hostActivity, itemView, index, partTitle)
        // VIP cards are shifted up 26dp.
        if (itemView.is_vip) {
            offsetY = Utility.dp2px(-26)
        }
        // Centres the measured card across the screen width. For example, a width of 1080 and a
        // card width of 600 give an x offset of 240 from the anchor.
        val dialogPopupX = (gradePathScreenWidth - pathPopup!!.contentView.measuredWidth) / 2
        pathPopup!!.showAsDropDown(dialogAnchorView, dialogPopupX, offsetY)
    }

    /**
     * A CloseEvent2 also triggers a full forced reload.
     */
    fun onEventMainThread(event: CloseEvent2?) {
        initData()
    }

    companion object {
        /**
         * Set from outside this class, then read and cleared in onVisible.
         */
        @JvmField
        var pendingTrackPage: String? = null
    }
}
