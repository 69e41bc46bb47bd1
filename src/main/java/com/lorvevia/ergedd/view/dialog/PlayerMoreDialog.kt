/*
 * Shows a bottom-anchored options sheet for a video player with share rows, precision-learning and
 * word-card toggles, a subtitle source picker, list-loop or single play mode, a speed picker and a
 * report row. Constructor arguments supply the current speed index, whether the precision row
 * shows, the precision count and the source list, while Preferences supplies the stored play mode,
 * toggle states and current source key. onCreateView sizes the window, then onViewCreated hides
 * the navigation bar, binds views and fills them, in that order. Each handled click goes to the
 * optional VideoPlayerListener and then closes the dialog.
 */
package com.lorvevia.ergedd.view.dialog

import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.lorvevia.ergedd.AppContext
import com.lorvevia.ergedd.Preferences
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.data.TripeSpeed
import com.lorvevia.ergedd.data.VideoSource
import com.lorvevia.ergedd.ui.phone.adapter.SpeedAdapter
import com.lorvevia.ergedd.ui.phone.adapter.SubtitleAdapter
import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemClickListener
import com.lorvevia.ergedd.ui.phone.adapter.listener.VideoPlayerListener
import com.lorvevia.ergedd.util.DisplayUtils
import com.lorvevia.ergedd.util.Utility
import com.lorvevia.ergedd.view.togglebutton.ToggleButton

/**
 * tripeSpeedIndex is clamped into the speed list in initSpeedList, precisionCount only matters
 * while precision learning is on, and an empty videoSourceList switches the subtitle area to the
 * no-subtitle text.
 */
class PlayerMoreDialog(
        private var videoId: Int,
        private var tripeSpeedIndex: Int,
        private var isShowPrecision: Boolean,
        private var precisionCount: Int,
        private var videoSourceList: MutableList<VideoSource>
) : BaseDialogFragment() {

    private var llShareWechat: LinearLayout? = null
    private var llShareWechatMoments: LinearLayout? = null
    private var llShareCopyLink: LinearLayout? = null
    private var rlPrecisionLearning: RelativeLayout? = null
    private var precisionLearningSwitch: ToggleButton? = null
    private var precisionLearningBoundary: View? = null
    private var wordCardSwitch: ToggleButton? = null
    private var noSubtitle: TextView? = null
    private var rcySubtitleChoice: RecyclerView? = null
    private var listLoop: TextView? = null
    private var listSingle: TextView? = null
    private var rcyTripleSpeed: RecyclerView? = null
    private var reportLayout: RelativeLayout? = null

    /**
     * Optional; when it is never set, the click handlers still dismiss the dialog but notify
     * nobody.
     */
    private var shareListener: VideoPlayerListener? = null
    private var speedAdapter: SpeedAdapter? = null
    private var subtitleAdapter: SubtitleAdapter? = null

    /**
     * setupWindow runs before inflation so the size, gravity and animation are already applied; it
     * dereferences dialog with !!, so the dialog must exist by the time onCreateView is called or
     * this throws.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        setupWindow()
        return inflater.inflate(R.layout.dialog_player_more, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the ImmersionBar state that onViewCreated set up for this fragment.
        ImmersionBar.destroy(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ImmersionBar.with(this)
                .hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR)
                .init()
        // bindViews must come before initData: initSpeedList does nothing while speedAdapter is
        // still null, and the other init steps write through safe calls that would silently skip
        // unbound views.
        bindViews(view)
        initData()
    }

    fun setShareListener(shareListener: VideoPlayerListener) {
        this.shareListener = shareListener
    }

    fun initData() {
        initPlayMode()
        initSpeedList()
        initSubtitleList()
    }

    /**
     * Any stored value other than 0, 1 or 2 matches no branch and leaves both play-mode views
     * unselected.
     */
    fun initPlayMode() {
        // 0 and 2 select list loop, 1 selects single play
        when (Preferences.getInstance(context).videoPlayModeOption) {
            0 -> selectListLoop()
            1 -> selectListSingle()
            2 -> selectListLoop()
        }
    }

    fun initSpeedList() {
        val list = Utility.getTripeSpeedList()
        // A null or empty speed list leaves the speed row untouched.
        if (list != null && list.isNotEmpty()) {
            var index = tripeSpeedIndex
            // An out-of-range index falls back to the last entry: with four speeds and
            // tripeSpeedIndex of -1 or 4, index becomes 3.
            if (index < 0 || index >= list.size) {
                index = list.size - 1
            }
            if (speedAdapter != null) {
                speedAdapter?.setItems(list, index)
                rcyTripleSpeed?.layoutManager?.scrollToPosition(index)
            }
        }
    }

    fun initSubtitleList() {
        if (videoSourceList.size > 0) {
            var index = 0
            // While precision learning is on, precisionCount 3, 2 or 1 picks the first source
            // whose name equals that count's fixed string; any other count, or no matching name,
            // keeps index 0.
            if (Preferences.getInstance(AppContext.getApplication()).isPrecisionLearningStatus) {
                for (i in videoSourceList.indices) {
                    val videoSource = videoSourceList[i]
                    var name = videoSource.name
                    if (precisionCount == 3 && name == "\u53cc\u8bed") {
                        index = i
                        break
                    } else if (precisionCount == 2 && name == "\u82f1\u6587") {
                        index = i
                        break
                    } else if (precisionCount == 1 && name == "\u65e0\u5b57\u5e55") {
                        index = i
                        break
                    }
                }
            } else {
                // Otherwise the stored source key is compared with each source name; an empty key
                // or no match keeps the first source selected.
                val currentKey = Preferences.getInstance(context).currentVideoSourceKey
                if (!TextUtils.isEmpty(currentKey)) {
                    for (i in videoSourceList.indices) {
                        if (currentKey == videoSourceList[i].name) {
                            index = i
                            break
                        }
                    }
                }
            }
            // The adapter gets the selected index and the horizontal row scrolls to it so the
            // chosen source is in view.
            subtitleAdapter?.updateItems(videoSourceList, index)
            rcySubtitleChoice?.layoutManager?.scrollToPosition(index)
            showSubtitleList()
        } else {
            showNoSubtitle()
        }
    }

    fun bindViews(root: View) {
        llShareWechat = root.findViewById(R.id.ll_share_wechat)
        llShareWechat?.setOnClickListener { v -> onShareWechatClick(v) }

        llShareWechatMoments = root.findViewById(R.id.ll_share_wechat_moments)
        llShareWechatMoments?.setOnClickListener { v -> onShareWechatMomentsClick(v) }

        llShareCopyLink = root.findViewById(R.id.ll_share_copy_link)
        llShareCopyLink?.setOnClickListener { v -> onShareCopyLinkClick(v) }

        rlPrecisionLearning = root.findViewById(R.id.rl_precision_learning)
        precisionLearningSwitch = root.findViewById(R.id.precision_learning_switch)
        precisionLearningBoundary = root.findViewById(R.id.precision_learning_boundary)
        // The precision row and its divider are shown or hidden together, based only on the
        // constructor flag.
        if (isShowPrecision) {
            rlPrecisionLearning?.visibility = View.VISIBLE
            precisionLearningBoundary?.visibility = View.VISIBLE
        } else {
            rlPrecisionLearning?.visibility = View.GONE
            precisionLearningBoundary?.visibility = View.GONE
        }
        // The switches start from the stored preference values, not from any constructor argument.
        if (Preferences.getInstance(AppContext.getApplication()).isPrecisionLearningStatus) {
            precisionLearningSwitch?.setToggleOn()
        } else {
            precisionLearningSwitch?.setToggleOff()
        }
        precisionLearningSwitch?.setOnClickListener { v -> onPrecisionLearningSwitchClick(v) }

        wordCardSwitch = root.findViewById(R.id.word_card_switch)
        if (Preferences.getInstance(AppContext.getApplication()).isWordCardStatus) {
            wordCardSwitch?.setToggleOn()
        } else {
            wordCardSwitch?.setToggleOff()
        }
        wordCardSwitch?.setOnClickListener { v -> onWordCardSwitchClick(v) }

        noSubtitle = root.findViewById(R.id.no_subtitle)

        rcySubtitleChoice = root.findViewById(R.id.rcy_subtitle_choice)
        subtitleAdapter = SubtitleAdapter()
        rcySubtitleChoice?.adapter = subtitleAdapter
        rcySubtitleChoice?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        // The listener hands back a general bean, so the cast throws ClassCastException if an item
        // is not a VideoSource; the speed listener below makes the same cast to TripeSpeed.
        subtitleAdapter?.listener = ItemClickListener { v, bean, index, position -> onSubtitleItemClick(v, bean as VideoSource, index, position) }

        listLoop = root.findViewById(R.id.list_loop)
        listLoop?.setOnClickListener { v -> onListLoopClick(v) }

        listSingle = root.findViewById(R.id.list_single)
        listSingle?.setOnClickListener { v -> onListSingleClick(v) }

        rcyTripleSpeed = root.findViewById(R.id.rcy_triple_speed)
        speedAdapter = SpeedAdapter()
        rcyTripleSpeed?.adapter = speedAdapter
        rcyTripleSpeed?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        speedAdapter?.listener = ItemClickListener { v, bean, index, position -> onSpeedItemClick(v, bean as TripeSpeed, index, position) }

        reportLayout = root.findViewById(R.id.report_layout)
        reportLayout?.setOnClickListener { v -> onReportClick(v) }
    }

    fun onShareWechatClick(view: View) {
        shareListener?.onShareWechat()
        dismiss()
    }

    fun onShareWechatMomentsClick(view: View) {
        shareListener?.onShareMoments()
        dismiss()
    }

    fun onShareCopyLinkClick(view: View) {
        shareListener?.onCopyLink()
        dismiss()
    }

    /**
     * When shouldBlockToggleClick returns true, the click is ignored and the dialog stays open.
     * Otherwise the switch is flipped by hand, and the new value (!isOn) is saved and sent to the
     * listener. toggleOn!! throws if the switch was not found in the layout.
     */
    fun onPrecisionLearningSwitchClick(view: View) {
        if (!Utility.shouldBlockToggleClick(context)) {
            val isOn = precisionLearningSwitch?.toggleOn!!
            if (isOn) {
                precisionLearningSwitch?.setToggleOff()
            } else {
                precisionLearningSwitch?.setToggleOn()
            }
            Preferences.getInstance(AppContext.getApplication()).setPrecisionLearningStatus(!isOn)
            shareListener?.onPrecisionLearningChanged(!isOn)
            dismiss()
        }
    }

    /**
     * Follows the same flip, save and notify steps as the precision switch, but no click is ever
     * blocked.
     */
    fun onWordCardSwitchClick(view: View) {
        val isOn = wordCardSwitch?.toggleOn!!
        if (isOn) {
            wordCardSwitch?.setToggleOff()
        } else {
            wordCardSwitch?.setToggleOn()
        }
        Preferences.getInstance(AppContext.getApplication()).setWordCardStatus(!isOn)
        shareListener?.onWordCardChanged(!isOn);
        dismiss()
    }

    fun onSubtitleItemClick(view: View, bean: VideoSource, index: Int, position: Int) {
        if (Utility.shouldBlockItemClick(context)) return
        // The tapped position is marked selected in the adapter before the listener hears of the
        // new source.
        subtitleAdapter?.selectedPosition = position
        shareListener?.onSourceChanged(bean)
        dismiss()
    }

    fun onListLoopClick(view: View) {
        // The mode codes match initPlayMode: 0 selects list loop and 1 selects single play.
        shareListener?.onPlayModeChanged(0)
        dismiss()
    }

    fun onListSingleClick(view: View) {
        shareListener?.onPlayModeChanged(1)
        dismiss()
    }

    fun onSpeedItemClick(view: View, bean: TripeSpeed, index: Int, position: Int) {
        // A blocked click returns early, so neither the listener nor the dismiss runs.
        if (Utility.shouldBlockItemClick(context)) return
        shareListener?.onSpeedChanged(bean, position)
        dismiss()
    }

    fun onReportClick(view: View) {
        shareListener?.onReport()
        dismiss()
    }

    fun selectListLoop() {
        // The two play-mode views are kept mutually exclusive: exactly one is selected after
        // either call.
        listLoop?.isSelected = true
        listSingle?.isSelected = false
    }

    fun selectListSingle() {
        listLoop?.isSelected = false
        listSingle?.isSelected = true
    }

    fun setupWindow() {
        val window = dialog!!.window
        window!!.setWindowAnimations(R.style.CacheClearDialogAnimStyle)
        val params = window.attributes
        window.decorView.setPadding(0, 0, 0, 0)
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        // The sheet takes 35% of the default screen height, so a 2000 px screen gives a 700 px
        // tall window.
        params.height = (DisplayUtils.getDefaultScreenHeight() * 0.35).toInt()
        params.gravity = Gravity.BOTTOM
        window.attributes = params
    }

    fun showNoSubtitle() {
        noSubtitle?.visibility = View.VISIBLE
        rcySubtitleChoice?.visibility = View.GONE
    }

    fun showSubtitleList() {
        noSubtitle?.visibility = View.GONE
        rcySubtitleChoice?.visibility = View.VISIBLE
    }

    override fun show(fm: FragmentManager, tag: String?) {
        // A destroyed FragmentManager makes show a no-op instead of failing.
        if (fm.isDestroyed) {
            return
        }
        // Any exception from the remove transaction or from super.show is printed and swallowed,
        // so the caller gets no failure signal.
        try {
            // Remove a previously added instance before showing again
            val ft = fm.beginTransaction()
            ft.remove(this).commit()
            super.show(fm, tag)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Every dismissal, including the ones from the click handlers, goes through
     * dismissAllowingStateLoss, so closing after the host has saved its state does not throw.
     */
    override fun dismiss() {
        dismissAllowingStateLoss()
    }

}
