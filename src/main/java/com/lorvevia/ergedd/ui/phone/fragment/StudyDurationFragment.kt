/*
 * Shows how long the user studied in one week, month or year as an animated bar chart with a total
 * in minutes, and lets the user step the period back and forward. `bindViews` reads the period
 * type from the arguments and wires the arrow buttons. Each arrow shifts `currentDate`, then calls
 * `initData`, which refreshes the arrow states and the period label and calls `loadData`.
 * `loadData` allows one request at a time and replays only the newest period asked for meanwhile.
 * A non-empty response flows through `bindTotalAndAxis`, which picks the axis scale, and then
 * `createBars`, which stores each bar's animator in its tag so `lazyLoad` can replay it.
 */
package com.lorvevia.ergedd.ui.phone.fragment

import android.animation.ValueAnimator
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.MemoryCategory
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.api.ApiErrorMessage
import com.lorvevia.ergedd.api.BaseApiListener
import com.lorvevia.ergedd.data.RequestUIState
import com.lorvevia.ergedd.data.StudyDurationDataBean
import com.lorvevia.ergedd.track.TrackParams
import com.lorvevia.ergedd.ui.base.UIBaseFragment
import com.lorvevia.ergedd.util.DateUtils2 as DateUtils
import com.lorvevia.ergedd.util.DeviceUtils
import com.lorvevia.ergedd.util.Utility
import com.lorvevia.ergedd.view.CommonTextView
import com.lorvevia.track.TrackSdk
import com.brironix.ergedd.api.ApiClientV2
import com.brironix.ergedd.api.service.AlbumService
import java.util.Date

class StudyDurationFragment : UIBaseFragment() {
    private var progressLayout: LinearLayout? = null
    private var progressTextLayout: LinearLayout? = null
    private var networkErrorProgressBar: ProgressBar? = null
    private var networkErrorLayout: LinearLayout? = null
    private var networkErrorText: CommonTextView? = null
    private var networkErrorImage: ImageView? = null
    private var barLayout: LinearLayout? = null
    /**
     * Set from the arguments in bindViews. 3 selects the year view and 2 the month view; any other
     * value gives the week view, for the label, the requested period and the bar layout.
     */
    private var periodType = 0
    private var tabName: String? = null
    private var durationText: TextView? = null
    private var previousButton: ImageView? = null
    private var nextButton: ImageView? = null
    private var totalTime: TextView? = null
    private var firstText: TextView? = null
    private var secondText: TextView? = null
    private var thirdText: TextView? = null
    private var fourthText: TextView? = null
    private var placeHolder: TextView? = null
    private var titleLayout: LinearLayout? = null
    private var contentLayout: RelativeLayout? = null

    companion object {
        private var TAB_ID_KEY = "PARMS_TAB_ID"
        private var TAB_NAME_KEY = "PARMS_TAB_NAME"
    }

    /**
     * Large screens get the horizontal layout. createBars asks the same question to pick larger
     * bar widths and text sizes.
     */
    override fun getLayoutId(): Int {
        return if (DeviceUtils.isLargeScreen(hostActivity)) R.layout.fragment_study_duration_horizontal else R.layout.fragment_study_duration
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 调高 Glide 的内存占用级别
        Glide.get(hostActivity).setMemoryCategory(MemoryCategory.HIGH)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Recomputes the arrow states and the period label from currentDate, then requests that
     * period. It runs again after every arrow click.
     */
    override fun initData() {
        val nowDateStr = DateUtils.parseDateToStr(Date(), "yyyy-MM-dd")
        val currentDateStr =
            DateUtils.parseDateToStr(currentDate, "yyyy-MM-dd")
        if (nowDateStr == currentDateStr) { // 说明当前是今天，下一页不可点击
            nextButton?.isSelected = true
            nextButton?.isEnabled = false
        } else {
            nextButton?.isSelected = false
            nextButton?.isEnabled = true
        }
        // If today falls in month M of year Y, previous is disabled only while currentDate is in
        // month M of year Y-2. The match is exact on the year-month string, so stepping further
        // back is blocked only by the disabled button.
        val preDateTime = DateUtils.addYears(nowDateStr, -2, "yyyy-MM")
        if (preDateTime == DateUtils.parseDateToStr(currentDate, "yyyy-MM")) {
            previousButton?.isSelected = true
            previousButton?.isEnabled = false
        } else {
            previousButton?.isSelected = false
            previousButton?.isEnabled = true
        }
        // This is used for any periodType other than 2 or 3.
        var duration = "week"
        if (3 == periodType) {
            val currentDateStrTime = DateUtils.parseDateToStr(currentDate, "yyyy年")
            durationText?.text = currentDateStrTime
            duration = "year"
        } else if (2 == periodType) {
            // The "this month" wording is used only when currentDate is exactly today's date. Any
            // other day, even one in the current month, shows year and month.
            if (nowDateStr == currentDateStr) {
                durationText?.text = "本月"
            } else {
                val currentDateStrTime = DateUtils.parseDateToStr(currentDate, "yyyy年MM月")
                durationText?.text = currentDateStrTime
            }
            duration = "month"
        } else {
            // The week label spans the first and last day of the week containing currentDate, as
            // DateUtils defines that week.
            val currentWeekFirstDay = DateUtils.getFirstDayOfWeek(currentDate)
            val currentWeekLastDay = DateUtils.getLastDayOfWeek(currentDate)
            if (nowDateStr == currentDateStr) {
                val currentWeekFirstDayStr =
                    DateUtils.parseDateToStr(currentWeekFirstDay, "MM月dd日")
                val currentWeekLastDayStr =
                    DateUtils.parseDateToStr(currentWeekLastDay, "MM月dd日")
                durationText?.text = "本周$currentWeekFirstDayStr" + "至" + currentWeekLastDayStr
            } else {
                // When the week crosses a year boundary, the start day gets its year so the range
                // is not ambiguous. The end day never shows a year.
                val format =
                    if (DateUtils.getYear(currentWeekFirstDay) == DateUtils.getYear(
                            currentWeekLastDay
                        )
                    ) {
                        "MM月dd日"
                    } else {
                        "yyyy年MM月dd日"
                    }
                val currentWeekFirstDayStr = DateUtils.parseDateToStr(currentWeekFirstDay, format)
                val currentWeekLastDayStr =
                    DateUtils.parseDateToStr(currentWeekLastDay, "MM月dd日")
                durationText?.text = "$currentWeekFirstDayStr" + "至" + currentWeekLastDayStr
            }
        }
        loadData(duration)
    }

    /**
     * Runs before initData reads periodType and the arrow views. The arguments must be present,
     * because requireArguments throws otherwise.
     */
    override fun bindViews(containerView: View) {
        // The keys come from MyWordCardFragment, so the caller must fill the bundle under those
        // key names.
        periodType = requireArguments().getInt(MyWordCardFragment.TAB_ID_KEY)
        tabName = requireArguments().getString(MyWordCardFragment.TAB_NAME_KEY)
        durationText = containerView.findViewById<TextView>(R.id.study_duration_text)
        previousButton = containerView.findViewById<ImageView>(R.id.study_duration_pre)
        // Moves currentDate back one year, month or week according to periodType, then lets
        // initData reload.
        previousButton?.setOnClickListener {
            Utility.hideKeyboard(getView())
            TrackSdk.onEvent(
                "studytime",
                "studytime.click",
                TrackParams.lastView,
                "time.change",
                null
            )
            // 点击上一页，需要根据当前的条件更新显示的文案并更新显示数据
            if (3 == periodType) { // 年-年
                // currentDate is turned into a yyyy-MM-dd string, shifted by DateUtils, and parsed
                // back. Any time of day it held is dropped.
                currentDate = DateUtils.stringToDate(
                    DateUtils.addYears(
                        DateUtils.formatDateText(currentDate, "yyyy-MM-dd"),
                        -1,
                        "yyyy-MM-dd"
                    ), "yyyy-MM-dd"
                )
            } else if (2 == periodType) { // 年-月
                currentDate = DateUtils.stringToDate(
                    DateUtils.addMonths(
                        DateUtils.formatDateText(currentDate, "yyyy-MM-dd"),
                        -1,
                        "yyyy-MM-dd"
                    ),
                    "yyyy-MM-dd"
                )
            } else { // 周 - 周
                currentDate = DateUtils.stringToDate(
                    DateUtils.addWeeks(
                        DateUtils.formatDateText(currentDate, "yyyy-MM-dd"),
                        -1,
                        "yyyy-MM-dd"
                    ),
                    "yyyy-MM-dd"
                )
            }
            // The chart is not redrawn here directly. initData updates the buttons and label, and
            // loadData draws the chart when the response arrives.
            initData()
        }
        nextButton = containerView.findViewById<ImageView>(R.id.study_duration_next)
        // Mirror of the previous arrow, stepping forward. initData disables this button once
        // currentDate equals today again.
        nextButton?.setOnClickListener {
            Utility.hideKeyboard(getView())
            TrackSdk.onEvent(
                "studytime",
                "studytime.click",
                TrackParams.lastView,
                "time.change",
                null
            )
            // 点击下一页，需要根据当前的条件更新显示的文案并更新显示数据
            if (3 == periodType) { // 年-年
                currentDate = DateUtils.stringToDate(
                    DateUtils.addYears(
                        DateUtils.formatDateText(currentDate, "yyyy-MM-dd"),
                        1,
                        "yyyy-MM-dd"
                    ),
                    "yyyy-MM-dd"
                )
            } else if (2 == periodType) { // 年-月
                currentDate = DateUtils.stringToDate(
                    DateUtils.addMonths(
                        DateUtils.formatDateText(currentDate, "yyyy-MM-dd"),
                        1,
                        "yyyy-MM-dd"
                    ),
                    "yyyy-MM-dd"
                )
            } else { // 周 - 周
                currentDate = DateUtils.stringToDate(
                    DateUtils.addWeeks(
                        DateUtils.formatDateText(currentDate, "yyyy-MM-dd"),
                        1,
                        "yyyy-MM-dd"
                    ),
                    "yyyy-MM-dd"
                )
            }
            initData()
        }
        totalTime = containerView.findViewById<TextView>(R.id.total_time)
        firstText = containerView.findViewById<TextView>(R.id.firstText)
        secondText = containerView.findViewById<TextView>(R.id.secondText)
        thirdText = containerView.findViewById<TextView>(R.id.thirdText)
        fourthText = containerView.findViewById<TextView>(R.id.fourthText)
        placeHolder = containerView.findViewById<TextView>(R.id.placeHoder)
        progressLayout = containerView.findViewById<LinearLayout>(R.id.progress_layout)
        progressTextLayout = containerView.findViewById<LinearLayout>(R.id.progress_text_layout)
        titleLayout = containerView.findViewById<LinearLayout>(R.id.titme_layout)
        contentLayout = containerView.findViewById<RelativeLayout>(R.id.content_layout)
        networkErrorProgressBar =
            containerView.findViewById<ProgressBar>(R.id.pbar_network_error_loading)
        networkErrorLayout = containerView.findViewById<LinearLayout>(R.id.img_network_error_layout)
        networkErrorText = containerView.findViewById<CommonTextView>(R.id.text_network_error)
        networkErrorImage = containerView.findViewById<ImageView>(R.id.img_network_error_default)
        barLayout = containerView.findViewById<LinearLayout>(R.id.bar_layout)
    }

    /**
     * Each bar grows from zero to its full height, linearly, over this many milliseconds.
     */
    private val animDuration: Long = 1500
    /**
     * While isLoading is true, loadData sends nothing and only records the period. This keeps one
     * stats request in flight at a time.
     */
    private val requestState: RequestUIState = RequestUIState()
    /**
     * Holds the period of the newest loadData call made while a request was in flight. Later calls
     * overwrite earlier ones, so only the last is replayed.
     */
    private var pendingPeriod: String? = null

    /**
     * Returns true after starting a new request for the recorded period. The caller must then drop
     * its own response, because that response belongs to an older date or period.
     */
    private fun reloadPending(): Boolean {
        val period = pendingPeriod ?: return false
        pendingPeriod = null
        loadData(period)
        return true
    }

    /**
     * Replays the grow animation of every visible bar when the page becomes visible again. It
     * finds each animator through the tag that createBars stored.
     */
    override fun lazyLoad() {
        super.lazyLoad()
        // 重新启动动画
        val childCount = progressLayout?.getChildCount()
        // Children are the bottom-aligned wrappers that createBars adds, one per non-null data
        // entry.
        for (i in 0 until childCount!!) {
            val childAt = progressLayout?.getChildAt(i)
            if (childAt == null) continue
            val progressView = childAt.findViewById<View>(R.id.progress_view) ?: continue
            // Only bars with a positive value are VISIBLE, and only those were given an animator
            // tag. Skipping the others keeps the cast from meeting a missing tag.
            if (progressView.getVisibility() != View.VISIBLE) continue
            val valueAnimator = progressView.getTag() as ValueAnimator
            // 只有当动画不是playing的情况下才开始重新开始!isRunning()
            if (!valueAnimator.isRunning()) {
                valueAnimator.start()
            }
        }
    }

    /**
     * Null entries are skipped. The result is true when no entry has a value above zero, which
     * also covers a list made only of nulls.
     */
    private fun isAllZero(dataList: List<StudyDurationDataBean?>): Boolean {
        for (bean in dataList) {
            bean ?: continue
            if (bean.value > 0) return false
        }
        return true
    }

    /**
     * A call made while a request is in flight still shows the spinner and records its period;
     * when the pending response arrives it is dropped and the recorded period is loaded instead.
     */
    private fun loadData(period: String) {
        // The spinner appears even when the call is only queued, so quick repeated clicks show
        // loading at once.
        showLoadingState()
        if (requestState.isLoading) {
            pendingPeriod = period
            return
        }
        // The date is read when the request is sent. If currentDate moves while the request is in
        // flight, the replay through reloadPending uses the newer date.
        requestState.isLoading = true
        requestState.isLoaded = false
        val service: AlbumService = ApiClientV2.create(AlbumService::class.java)
        val dateStr =
            DateUtils.parseDateToStr(currentDate, "yyyy-MM-dd")
        service.getStudyStats(period, dateStr)
            .enqueue(object : BaseApiListener<List<StudyDurationDataBean>>() {
                // A null body is passed through, and onDataLoaded shows the empty state for it.
                override fun onApiSuccess(data: List<StudyDurationDataBean>?) {
                    onDataLoaded(data)
                }

                override fun onApiFailure(message: ApiErrorMessage?) {
                    // The flag must be cleared before reloadPending. Otherwise the replayed
                    // loadData would see a request still in flight, record the period again and
                    // send nothing.
                    requestState.isLoading = false
                    if (reloadPending()) return
                    showError()
                }

                private fun onDataLoaded(data: List<StudyDurationDataBean?>?) {
                    requestState.isLoading = false
                    if (reloadPending()) return
                    // Empty, all-zero and all-null lists all end in the empty state.
                    // bindTotalAndAxis therefore always sees at least one value above zero.
                    if (data == null || data.size == 0) {
                        showEmpty()
                        return
                    }
                    if (isAllZero(data)) {
                        showEmpty()
                        return
                    }
                    // The axis must be chosen before the bars, because bar heights are scaled
                    // against the returned top value in seconds.
                    val axisTopSeconds = bindTotalAndAxis(data)
                    createBars(data, axisTopSeconds)
                    showContent()
                }
            })
    }

    /**
     * Rebuilds both rows from scratch: one weighted wrapper with a bar per non-null entry, and
     * label cells that depend on periodType. Bars are scaled so a value equal to axisTopSeconds
     * fills the full height.
     */
    private fun createBars(dataList: List<StudyDurationDataBean?>, axisTopSeconds: Long) {
        progressLayout?.removeAllViews()
        progressTextLayout?.removeAllViews()
        val dataSize = dataList.size
        for (index in 0 until dataSize) {
            val bean: StudyDurationDataBean? = dataList[index]
            // A null entry adds neither a bar nor a label, so the columns after it move one slot
            // to the left.
            if (bean == null) continue
            val value: Long = bean.value
            val progressView = View(hostActivity)
            progressView.id = R.id.progress_view
            progressView.setBackgroundResource(R.drawable.shape_study_duration_progress)
            // Until barLayout has been measured, its height reads as zero and a fixed 200dp is
            // used instead.
            val measuredHeight = barLayout?.getMeasuredHeight()
            val height = if (measuredHeight != null && measuredHeight > 0) {
                if (DeviceUtils.isLargeScreen(hostActivity)) measuredHeight * 3 / 4 else measuredHeight * 11 / 12
            } else {
                Utility.dpToPx(200)
            }
            // For example, with height 600, axisTopSeconds 1800 and a value of 900, the bar is 300
            // pixels tall. Multiplying before dividing keeps small values from rounding to zero
            // too early.
            var childHeight = if (value > 0 && axisTopSeconds > 0) (value * height / axisTopSeconds).toInt() else 0
            // Very small values are raised to a twentieth of the height so they stay visible. With
            // height 600, a value of 10 seconds becomes 30 pixels instead of 3.
            val minHeight = height / 20
            if (childHeight < minHeight) childHeight = minHeight
            val child: LinearLayout
            // In the year view every entry gets a label, numbered from 1 in list order.
            if (3 == periodType) { // 年-年
                // 刻度显示
                val textView = TextView(hostActivity)
                textView.id = R.id.progress_text
                textView.textSize = if (DeviceUtils.isLargeScreen(hostActivity)) 20f else 12f
                textView.gravity = Gravity.CENTER
                textView.includeFontPadding = false
                textView.setTextColor(hostActivity.resources.getColor(R.color.color_C4C4C4))
                textView.typeface = Utility.getAppTypeface(hostActivity)
                // 条目
                textView.text = (index + 1).toString()
                // A zero width with weight 1 gives every label cell an equal share of the row,
                // matching the equal-weight bar wrappers.
                var labelLp = LinearLayout.LayoutParams(Utility.dpToPx(0), LinearLayout.LayoutParams.WRAP_CONTENT)
                labelLp.weight = 1f
                labelLp.gravity = Gravity.CENTER
                progressTextLayout?.addView(textView, labelLp)
                // Bars for zero or negative values are hidden, get no animator, and so are skipped
                // by lazyLoad.
                if (value > 0) {
                    val lp = LinearLayout.LayoutParams(
                        Utility.dpToPx(if (DeviceUtils.isLargeScreen(hostActivity)) 20 else 10),
                        childHeight
                    )
                    lp.gravity =
                        Gravity.CENTER_HORIZONTAL
                    // The update listener writes each frame's height into lp and reassigns it,
                    // which forces a new layout pass so the bar visibly grows.
                    val valueAnimator = ValueAnimator.ofInt(0, childHeight)
                    valueAnimator.setDuration(animDuration)
                    valueAnimator.setInterpolator(LinearInterpolator())
                    // 给动画添加监听的方式(动画效果)
                    valueAnimator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                        override fun onAnimationUpdate(animation: ValueAnimator) {
                            val height = animation.animatedValue as Int
                            lp.height = height
                            progressView.layoutParams = lp
                        }
                    })
                    valueAnimator.start()
                    // lazyLoad finds this animator through the tag to restart it.
                    progressView.tag = valueAnimator
                    progressView.visibility = View.VISIBLE
                } else {
                    progressView.visibility = View.GONE
                }
            } else if (2 == periodType) { // 年-月
                // Day numbers are shown for the first day, every fifth day, and the last day of
                // 28- or 29-entry lists. For 30 entries, index 29 is already covered by the
                // every-fifth rule.
                if (index == 0 || (index + 1) % 5 == 0 || dataList.size == 29 && index == 28 || dataList.size == 28 && index == 27) {
                    val textView = TextView(hostActivity)
                    textView.id = R.id.progress_text
                    textView.textSize = if (DeviceUtils.isLargeScreen(hostActivity)) 20f else 12f
                    // Labels for the first fifteen days are left-aligned and later ones centred.
                    // Because each added label takes an equal share of the row, these cells are
                    // wider than the bar columns beneath them.
                    if (index <= 14) {
                        textView.gravity = Gravity.LEFT
                    } else {
                        textView.gravity = Gravity.CENTER
                    }
                    textView.includeFontPadding = false
                    textView.setTextColor(hostActivity.resources.getColor(R.color.color_C4C4C4))
                    textView.typeface = Utility.getAppTypeface(
                        hostActivity
                    )
                    // 条目
                    textView.text = (index + 1).toString()
                    var labelLp = LinearLayout.LayoutParams(
                        Utility.dpToPx(0),
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                    labelLp.weight = 1f
                    labelLp.gravity = Gravity.CENTER
                    progressTextLayout?.addView(textView, labelLp)
                }
                if (value > 0) {
                    val lp = LinearLayout.LayoutParams(
                        if (DeviceUtils.isLargeScreen(hostActivity)) Utility.dpToPx(
                            15
                        ) else Utility.dpToPx(5), childHeight
                    )
                    lp.gravity =
                        Gravity.CENTER_HORIZONTAL
                    // Only the month view sets the bar's layout params before the animation
                    // starts. The year and week views receive theirs from the first animation
                    // frame.
                    progressView.layoutParams = lp
                    val valueAnimator = ValueAnimator.ofInt(0, childHeight)
                    valueAnimator.setDuration(animDuration)
                    valueAnimator.setInterpolator(LinearInterpolator())
                    // 给动画添加监听的方式(动画效果)
                    valueAnimator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                        override fun onAnimationUpdate(animation: ValueAnimator) {
                            val height = animation.animatedValue as Int
                            lp.height = height
                            progressView.layoutParams = lp
                        }
                    })
                    valueAnimator.start()
                    progressView.tag = valueAnimator
                    progressView.visibility = View.VISIBLE
                } else {
                    progressView.visibility = View.GONE
                }
            } else {
                // 刻度显示
                val textView = TextView(hostActivity)
                textView.id = R.id.progress_text
                textView.textSize = if (DeviceUtils.isLargeScreen(hostActivity)) 20f else 12f
                textView.gravity = Gravity.CENTER
                textView.includeFontPadding = false
                textView.setTextColor(hostActivity.resources.getColor(R.color.color_C4C4C4))
                textView.typeface = Utility.getAppTypeface(hostActivity)
                // 条目
                when (index) {
                    0 -> textView.text = "一"
                    1 -> textView.text = "二"
                    2 -> textView.text = "三"
                    3 -> textView.text = "四"
                    4 -> textView.text = "五"
                    5 -> textView.text = "六"
                    6 -> textView.text = "日"
                    else -> {}
                }
                var labelLp = LinearLayout.LayoutParams(
                    Utility.dpToPx(0),
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                labelLp.weight = 1f
                labelLp.gravity = Gravity.CENTER
                progressTextLayout?.addView(textView, labelLp)
                if (value > 0) {
                    val lp = LinearLayout.LayoutParams(
                        if (DeviceUtils.isLargeScreen(hostActivity)) Utility.dpToPx(
                            32
                        ) else Utility.dpToPx(15), childHeight
                    )
                    lp.gravity = Gravity.CENTER_HORIZONTAL
                    val valueAnimator = ValueAnimator.ofInt(0, childHeight)
                    valueAnimator.setDuration(animDuration)
                    valueAnimator.setInterpolator(LinearInterpolator())
                    // 给动画添加监听的方式(动画效果)
                    valueAnimator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                        override fun onAnimationUpdate(animation: ValueAnimator) {
                            val height = animation.animatedValue as Int
                            lp.height = height
                            progressView.layoutParams = lp
                        }
                    })
                    valueAnimator.start()
                    progressView.tag = valueAnimator
                    progressView.visibility = View.VISIBLE
                } else {
                    progressView.visibility = View.GONE
                }
            }
            // The wrapper is bottom-aligned, so the bar's growing height extends upward from the
            // baseline.
            child = LinearLayout(hostActivity)
            child.orientation = LinearLayout.VERTICAL
            child.gravity = Gravity.BOTTOM
            child.addView(progressView)
            // The wrapper takes childHeight even when its bar is hidden, so every column has at
            // least the minimum height.
            val childLayoutParams = LinearLayout.LayoutParams(
                Utility.dpToPx(0),
                childHeight
            )
            childLayoutParams.weight = 1f
            childLayoutParams.gravity = Gravity.BOTTOM
            progressLayout?.addView(child, childLayoutParams)
        }
    }

    /**
     * The status and navigation bars are recoloured after the base setup, so these colours take
     * precedence.
     */
    override fun initImmersionBar() {
        super.initImmersionBar()
        setStatusBarAndNavigationColors(R.color.color_F7F7F7, R.color.black)
    }

    /**
     * Values are treated as seconds. The method writes the total in minutes and the four axis
     * labels, and returns the axis top in seconds for createBars. Both conversions round up.
     */
    private fun bindTotalAndAxis(dataList: List<StudyDurationDataBean?>): Long {
        var totalValue: Long = 0
        var maxValue: Long = 0
        for (bean in dataList) {
            if (bean == null) continue
            val childValue = bean.value
            if (childValue > maxValue) maxValue = childValue
            totalValue += childValue
        }
        var totalMinutes: Long = 0
        // This rounds up to whole minutes, so 61 seconds shows as 2.
        if (totalValue > 0) {
            if (totalValue % 60 == 0L) {
                totalMinutes = totalValue / 60
            } else {
                totalMinutes = totalValue / 60 + 1
            }
        }
        // 需要处理特殊情况
        if (totalValue > 0 && totalMinutes <= 0) totalMinutes = 1
        // totalMinutes is reused further down as the hour step of the axis. It has to be written
        // to the label here, before it is overwritten.
        totalTime?.text = totalMinutes.toString()
        var maxMinutes: Long = 0
        // The largest value is rounded up to minutes, for example 3601 seconds becomes 61 minutes.
        // The next step rounds that up to hours, giving 2.
        if (maxValue > 0) {
            maxMinutes = if (maxValue % 60 == 0L) {
                maxValue / 60
            } else {
                maxValue / 60 + 1
            }
        }
        // 换算成小时（向上取整）
        var maxHours: Long = 0
        if (maxMinutes > 0) {
            if (maxMinutes % 60 == 0L) {
                maxHours = maxMinutes / 60
            } else {
                maxHours = maxMinutes / 60 + 1
            }
        }

        var axisTopSeconds = 0L
        // A maximum under 30 minutes gets a half-hour axis with only the end labels shown, so a
        // 20-minute bar reaches two thirds of the height.
        if (maxMinutes > 0 && maxMinutes < 30) {
            firstText?.text = "0min"
            firstText?.visibility = View.VISIBLE
            secondText?.visibility = View.INVISIBLE
            thirdText?.visibility = View.INVISIBLE
            fourthText?.text = "30min"
            fourthText?.visibility = View.VISIBLE
            axisTopSeconds = (30 * 60).toLong()
        } else if (maxMinutes >= 30 && maxMinutes < 60) {
            firstText?.text = "0h"
            firstText?.visibility = View.VISIBLE
            secondText?.visibility = View.INVISIBLE
            thirdText?.visibility = View.INVISIBLE
            fourthText?.text = "1h"
            fourthText?.visibility = View.VISIBLE
            axisTopSeconds = (60 * 60).toLong()
        } else if (maxHours in 1..2) {
            firstText?.text = "0h"
            firstText?.visibility = View.VISIBLE
            secondText?.visibility = View.INVISIBLE
            thirdText?.visibility = View.INVISIBLE
            fourthText?.text = "2h"
            fourthText?.visibility = View.VISIBLE
            axisTopSeconds = (2 * 60 * 60).toLong()
        } else {
            // Each of the three branches computes the step as maxHours divided by 3, rounded up.
            // For maxHours 4 the step is 2, giving labels 0h, 2h, 4h and 6h and a top of 21600
            // seconds.
            val subHour = maxHours % 3
            if (subHour == 0L) {
                totalMinutes = maxHours / 3
            } else if (subHour == 1L) {
                totalMinutes = (maxHours + 2) / 3
            } else { //subHour == 2
                totalMinutes = (maxHours + 1) / 3
            }
            // 设置数据
            firstText?.text = 0.toString() + "h"
            firstText?.visibility = View.VISIBLE
            secondText?.text = (0 + totalMinutes).toString() + "h"
            secondText?.visibility = View.VISIBLE
            thirdText?.text = (0 + totalMinutes + totalMinutes).toString() + "h"
            thirdText?.visibility = View.VISIBLE
            fourthText?.text =
                (0 + totalMinutes + totalMinutes + totalMinutes).toString() + "h"
            fourthText?.visibility = View.VISIBLE
            // The axis top is three steps, so it is always a multiple of three hours and at least
            // maxHours.
            axisTopSeconds = (0 + totalMinutes + totalMinutes + totalMinutes) * 60 * 60
        }
        return axisTopSeconds
    }

    /**
     * Hides the spinner, its parent and the error panel, then shows the title and chart.
     */
    private fun showContent() {
        networkErrorLayout?.visibility = View.GONE
        networkErrorProgressBar?.visibility = View.GONE
        (networkErrorProgressBar?.parent as View?)?.visibility = View.GONE
        titleLayout?.visibility = View.VISIBLE
        contentLayout?.visibility = View.VISIBLE
    }

    /**
     * Reuses the error panel with empty-state text and image. It also hides the title and chart.
     */
    private fun showEmpty() {
        networkErrorText?.setText(R.string.study_empty_text)
        networkErrorImage?.setImageResource(R.drawable.study_duration_empty)
        networkErrorLayout?.visibility = View.VISIBLE
        networkErrorProgressBar?.visibility = View.GONE
        (networkErrorProgressBar?.parent as View?)?.visibility = View.GONE
        titleLayout?.visibility = View.GONE
        contentLayout?.visibility = View.GONE
    }

    /**
     * Same layout as showEmpty, but with the network error text and image.
     */
    private fun showError() {
        networkErrorText?.setText(R.string.network_error)
        networkErrorImage?.setImageResource(R.drawable.error_network)
        networkErrorLayout?.visibility = View.VISIBLE
        networkErrorProgressBar?.visibility = View.GONE
        (networkErrorProgressBar?.parent as View?)?.visibility = View.GONE
        titleLayout?.visibility = View.GONE
        contentLayout?.visibility = View.GONE
    }

    /**
     * Shows the spinner and its parent but leaves the title and chart as they were. A chart
     * already on screen stays visible under the spinner until the response replaces it.
     */
    private fun showLoadingState() {
        networkErrorLayout?.visibility = View.GONE
        networkErrorProgressBar?.visibility = View.VISIBLE
        (networkErrorProgressBar?.parent as View?)?.visibility = View.VISIBLE
    }

    /**
     * Set to the moment the fragment was created. The arrows move it through string round-trips,
     * and initData compares it to today's date to enable the arrows and pick the label.
     */
    private var currentDate = Date()
}
