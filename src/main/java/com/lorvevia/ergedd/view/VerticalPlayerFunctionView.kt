/*
 * A vertical-screen player toolbar with six buttons: speed, audio, repeat, subtitle, follow-read
 * and AI, all routed through one click handler. Speed and subtitle choices appear in PopupWindows
 * that are built on first use and refreshed from the stored list and current index each time they
 * open. Choices go back to the host through VideoPlayerListener. Repeat, follow-read and AI read
 * the selected row of the line list passed to bindLineViews, so that call must come first. The
 * audio, follow-read and AI actions only run when the view's context is a VideoPlayerActivityV5.
 */
package com.lorvevia.ergedd.view

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.data.Subtitle
import com.lorvevia.ergedd.data.TripeSpeed
import com.lorvevia.ergedd.ui.phone.adapter.PlayerLineAdapter
import com.lorvevia.ergedd.ui.phone.adapter.listener.VideoPlayerListener
import com.lorvevia.ergedd.ui.phone.player.VideoPlayerActivityV5
import com.lorvevia.ergedd.util.ToastUtil
import com.lorvevia.ergedd.util.Utility
import com.lorvevia.ergedd.util.permission.utils.IPermissionListener
import com.lorvevia.ergedd.util.permission.utils.PermissionManager2
import com.lorvevia.ergedd.view.dialog.PermissionDialog
import com.lorvevia.ergedd.view.dialog.VerticalAIDialog
import com.lorvevia.ergedd.view.srt.SrtRow

/**
 * Button row whose state (speed icon, subtitle label, audio and repeat highlight) is pushed in by
 * the host through the public setters and changed locally by popup selections.
 */
class VerticalPlayerFunctionView : LinearLayout {

    @BindView(R.id.tv_vertical_play_speed)
    @JvmField
    var tvVerticalPlaySpeed: TextView? = null

    @BindView(R.id.tv_vertical_play_audio)
    @JvmField
    var tvVerticalPlayAudio: TextView? = null

    @BindView(R.id.tv_vertical_play_repeat)
    @JvmField
    var tvVerticalPlayRepeat: TextView? = null

    @BindView(R.id.tv_vertical_play_subtitle)
    @JvmField
    var tvVerticalPlaySubtitle: TextView? = null

    @BindView(R.id.tv_vertical_play_follow)
    @JvmField
    var tvVerticalPlayFollow: TextView? = null

    @BindView(R.id.tv_vertical_play_ai)
    @JvmField
    var tvVerticalPlayAi: TextView? = null

    /**
     * Speed options, loaded once in initView from Utility.getSpeedList; the popup adapter and the
     * icon index both follow the positions in this list.
     */
    private var speed: List<TripeSpeed>? = null
    /**
     * Position of the chosen speed in speed; -1 means none chosen yet, which the popup treats as
     * "use the last entry".
     */
    private var currentSpeedIndex = -1
    /**
     * One icon per speed position, indexed directly by currentSpeedIndex or the index a popup
     * click passes, so speed positions are expected to line up with these six icons.
     */
    private val speedIconArr = arrayOf(
        R.drawable.ic_vertical_play_speed0,
        R.drawable.ic_vertical_play_speed1,
        R.drawable.ic_vertical_play_speed2,
        R.drawable.ic_vertical_play_speed3,
        R.drawable.ic_vertical_play_speed4,
        R.drawable.ic_vertical_play_speed5
    )
    private var playMoreListener: VideoPlayerListener? = null
    private var speedRecyclerView: RecyclerView? = null
    private var speedAdapter: SpeedPopupAdapter? = null
    private var speedPopupWindow: PopupWindow? = null
    private var subtitle: MutableList<Subtitle>? = null
    /**
     * Selected subtitle position; the popups fall back to 0 when it is outside the current list.
     */
    private var currentSubtitleIndex = 0
    private var subtitleRecyclerView: RecyclerView? = null
    private var subtitleAdapter: SubtitlePopupAdapter? = null
    private var subtitlePopupWindow: PopupWindow? = null
    private var waitDialog: VerticalAIDialog? = null
    private var lineRecyclerView: RecyclerView? = null
    private var lineAdapter: PlayerLineAdapter? = null
    /**
     * Whether the small video view was playing when the AI dialog opened, so the dismiss callback
     * restarts it only in that case.
     */
    private var mWasSmllViewPlaying = false

    /** 当前展示的跟读窗 */
    private var followPopupWindow: VerticalFollowPopupWindow? = null
    private var permissionDialog: PermissionDialog? = null

    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) { initView(context) }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView(context)
    }

    /**
     * Order matters: the layout must be inflated before ButterKnife binds the views, and binding
     * must finish before onClick, which dereferences every bound view with !!.
     */
    private fun initView(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.view_vertical_player_function, this)
        ButterKnife.bind(this)
        onClick()
        speed = Utility.getSpeedList()
        // The subtitle button starts dimmed and only turns opaque once setSubtitleData supplies a
        // non-empty list.
        tvVerticalPlaySubtitle?.alpha = 0.5f
    }

    /** 将音频播放状态同步到"音频"按钮选中状态 */
    fun setBackgroundPlayVideo(isPlay: Boolean) {
        val iconRes = if (isPlay) R.drawable.ic_vertical_play_audio_selected else R.drawable.ic_vertical_play_audio
        val colorRes = if (isPlay) R.color.color_007AFF else R.color.white
        // The icon goes in the top compound-drawable slot; passing 0 for the other slots clears
        // them.
        tvVerticalPlayAudio!!.apply {
            setCompoundDrawablesRelativeWithIntrinsicBounds(0, iconRes, 0, 0)
            setTextColor(this@VerticalPlayerFunctionView.resources.getColor(colorRes))
        }
    }

    /** 将台词复读状态同步到"复读"按钮选中状态 */
    fun setPlayerLineReread(isReread: Boolean) {
        val iconRes = if (isReread) R.drawable.ic_vertical_play_repeat_selected else R.drawable.ic_vertical_play_repeat
        val colorRes = if (isReread) R.color.color_007AFF else R.color.white
        tvVerticalPlayRepeat!!.apply {
            setCompoundDrawablesRelativeWithIntrinsicBounds(0, iconRes, 0, 0)
            setTextColor(this@VerticalPlayerFunctionView.resources.getColor(colorRes))
        }
    }

    /** 设置播放功能回调监听 */
    fun setOnPlayMoreListener(onPlayMoreListener: VideoPlayerListener?) {
        this.playMoreListener = onPlayMoreListener
    }

    /** 注入字幕列表，为空时将"字幕"按钮置灰 */
    fun setSubtitleData(list: MutableList<Subtitle>?) {
        this.subtitle = list
        // A null or empty list dims the button and resets its label, since there is nothing to
        // switch to.
        if (subtitle.isNullOrEmpty()) {
            tvVerticalPlaySubtitle?.alpha = 0.5f
            tvVerticalPlaySubtitle?.text = "字幕"
        } else {
            tvVerticalPlaySubtitle?.alpha = 1.0f
        }
    }

    /** 供外部设置选中的字幕 index */
    fun setSelectedSubtitleIndex(index: Int) {
        // With no subtitle data the call is ignored; otherwise the index is used as-is for
        // get(index), so callers must pass a position inside the list.
        if (subtitle.isNullOrEmpty()) return
        currentSubtitleIndex = index
        subtitleAdapter?.setData(subtitle, index)
        tvVerticalPlaySubtitle?.text = subtitle?.get(index)?.name
    }

    /** 供外部设置选中的倍速 index */
    fun setSelectedSpeedIndex(index: Int) {
        // With no speed list, currentSpeedIndex keeps its previous value and only the icon refresh
        // below runs.
        if (speed.isNullOrEmpty()) {
            // 不做记录
        } else {
            speedAdapter?.setSpeeds(speed, index)
            // The adapter gets the raw index, but the stored index is clamped: any out-of-range
            // value, for example -1 or 9 with six speeds, becomes the last position, 5.
            val idx = if (index < 0 || index >= speed!!.size) speed!!.size - 1 else index
            currentSpeedIndex = idx
        }
        tvVerticalPlaySpeed!!.setCompoundDrawablesRelativeWithIntrinsicBounds(0, speedIconArr[currentSpeedIndex], 0, 0)
        // Closing an open popup keeps it from showing a highlight that no longer matches the new
        // selection.
        if (speedPopupWindow?.isShowing == true) speedPopupWindow?.dismiss()
    }

    /** 绑定当前页面的台词列表 RecyclerView 和 Adapter */
    fun bindLineViews(recyclerView: RecyclerView, adapter: PlayerLineAdapter) {
        this.lineRecyclerView = recyclerView
        this.lineAdapter = adapter
    }

    private fun onClick() {
        // One shared listener for all six buttons; onControlClick tells them apart by view id.
        val listener = View.OnClickListener { v -> onControlClick(v) }
        tvVerticalPlaySpeed!!.setOnClickListener(listener)
        tvVerticalPlayAudio!!.setOnClickListener(listener)
        tvVerticalPlayRepeat!!.setOnClickListener(listener)
        tvVerticalPlaySubtitle!!.setOnClickListener(listener)
        tvVerticalPlayFollow!!.setOnClickListener(listener)
        tvVerticalPlayAi!!.setOnClickListener(listener)
    }

    /**
     * 统一处理竖屏工具栏按钮点击
     */
    private fun onControlClick(v: View) {
        when (v.id) {
            R.id.tv_vertical_play_speed -> {
                val act = context
                // Speed, repeat, follow-read and AI are refused with a toast while the activity
                // reports playback as disabled; audio and subtitle skip this check.
                if (act is VideoPlayerActivityV5 && act.isPlaybackDisabled()) {
                    ToastUtil.showCenterToastRes(R.string.please_quit_dlna)
                    return
                }
                if (Utility.shouldBlockClick(context)) return
                showSpeedList()
            }

            R.id.tv_vertical_play_audio -> {
                val act = context
                if (act is VideoPlayerActivityV5) {
                    // The audio action depends on whether the first video frame has been shown:
                    // unlockToAudio if it has, switchToAudioMode if not.
                    if (act.firstFrameShown) {
                        act.unlockToAudio()
                    } else {
                        act.switchToAudioMode()
                    }
                }
            }

            R.id.tv_vertical_play_repeat -> {
                val act = context
                if (act is VideoPlayerActivityV5 && act.isPlaybackDisabled()) {
                    ToastUtil.showCenterToastRes(R.string.please_quit_dlna)
                    return
                }
                // Repeat has no state of its own here; it triggers the reread control of the
                // selected row in the bound line list.
                scrollToCurrentLine()
            }

            R.id.tv_vertical_play_subtitle -> {
                // Subtitle clicks never open an empty popup; the user gets a toast instead.
                if (subtitle.isNullOrEmpty()) {
                    ToastUtil.showNonEmptyCenterToastMsg("当前视频不支持切换字幕")
                    return
                }
                showSubtitleList()
            }

            R.id.tv_vertical_play_follow -> {
                val act = context
                if (act is VideoPlayerActivityV5 && act.isPlaybackDisabled()) {
                    ToastUtil.showCenterToastRes(R.string.please_quit_dlna)
                    return
                }
                if (Utility.shouldBlockClick(context)) return
                onFollowClick()
            }

            R.id.tv_vertical_play_ai -> {
                val act = context
                if (act is VideoPlayerActivityV5 && act.isPlaybackDisabled()) {
                    ToastUtil.showCenterToastRes(R.string.please_quit_dlna)
                    return
                }
                if (Utility.shouldBlockAiClick(context)) return
                startAiExplain()
            }
        }
    }

    /**
     * 触发当前选中台词的复读按钮
     */
    fun scrollToCurrentLine() {
        // Does nothing until bindLineViews has been called, or when the adapter's selected
        // position is not a valid item.
        val rv = lineRecyclerView ?: return
        val ad = lineAdapter ?: return
        val pos = ad.selectedPosition
        if (pos < 0 || pos >= ad.getItemCount()) return
        // Posting defers the lookup to the next UI frame, after any pending layout, so the row's
        // view holder has a chance to exist.
        rv.post { scrollToReread(rv, pos) }
    }

    private fun scrollToReread(rv: RecyclerView, pos: Int) {
        // Returns null when the row is not currently laid out on screen; in that case the click is
        // silently dropped.
        val holder = rv.findViewHolderForAdapterPosition(pos)
        if (holder != null) {
            val rereadBtn = holder.itemView.findViewById<ImageView>(R.id.line_reread)
            // Clicking the row's own reread button hands the actual reread behaviour to the line
            // adapter's handler for that button.
            rereadBtn?.performClick()
        }
    }

    /**
     * 播放器倍速变更
     */
    private fun onSpeedSelected(data: TripeSpeed, index: Int): Boolean {
        // The index from the adapter is stored and used directly for speedIconArr, then the host
        // is told through onSpeedChanged.
        currentSpeedIndex = index
        playMoreListener?.onSpeedChanged(data, index)
        if (speedPopupWindow?.isShowing == true) speedPopupWindow?.dismiss()
        tvVerticalPlaySpeed!!.setCompoundDrawablesRelativeWithIntrinsicBounds(0, speedIconArr[index], 0, 0)
        return true
    }

    private fun showSpeedList() {
        if (null == speedPopupWindow) {
            val contentView = LayoutInflater.from(context).inflate(R.layout.popup_speed_list, null)
            speedRecyclerView = contentView.findViewById(R.id.rv_speed_list)
            speedRecyclerView?.layoutManager = LinearLayoutManager(context)
            // Picks the highlighted row: 0 when there is no list, the current index when it is
            // valid, otherwise the last entry; with six speeds and index -1 the result is 5.
            val selectedIndex = when {
                speed == null -> 0
                currentSpeedIndex >= 0 && currentSpeedIndex < speed!!.size -> currentSpeedIndex
                else -> speed!!.size - 1
            }
            speedAdapter = SpeedPopupAdapter()
            speedAdapter!!.setSpeeds(speed, selectedIndex)
            
            speedAdapter!!.setOnSpeedItemClickListener { data, index ->
                onSpeedSelected(data, index)
            }
            
            speedRecyclerView?.adapter = speedAdapter
            speedRecyclerView?.setHasFixedSize(true)

            // Fixed 81dp wide, height wrapping its content, and focusable so outside touches
            // dismiss it.
            speedPopupWindow = PopupWindow(contentView, Utility.dp2px(81), ViewGroup.LayoutParams.WRAP_CONTENT, true)
            speedPopupWindow!!.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
            speedPopupWindow!!.isOutsideTouchable = true
            speedPopupWindow!!.isFocusable = true
            // Every dismissal, whether by selection or by an outside touch, hides the activity's
            // navigation bar again.
            speedPopupWindow!!.setOnDismissListener { 
                onSpeedPopupDismiss()
            }
        } else {
            // On reuse the adapter is refreshed with the same fallback rule, so a change made by
            // setSelectedSpeedIndex shows up the next time the popup opens.
            val selectedSpeedIndex = when {
                speed == null -> 0
                currentSpeedIndex >= 0 && currentSpeedIndex < speed!!.size -> currentSpeedIndex
                else -> speed!!.size - 1
            }
            speedAdapter!!.setSpeeds(speed, selectedSpeedIndex)
            speedRecyclerView?.scrollToPosition(selectedSpeedIndex)
        }
        // Tapping the button while the popup is open closes it, so the button acts as a toggle.
        if (speedPopupWindow!!.isShowing) {
            speedPopupWindow!!.dismiss()
        } else {
            // Posted so the anchor has been laid out and its height is known when the offset is
            // computed.
            tvVerticalPlaySpeed!!.post {
                showSpeedPopup()
            }
        }
    }

    private fun onSpeedPopupDismiss() {
        // 隐藏播放器的导航栏
        hideActivityNavigation()
    }

    private fun showSpeedPopup() {
        if (speedRecyclerView != null) {
            val selectedSpeedIndex =
                if (currentSpeedIndex >= 0 && currentSpeedIndex < speedAdapter!!.itemCount) currentSpeedIndex else 0
            speedRecyclerView!!.scrollToPosition(selectedSpeedIndex)
        }
        // showAsDropDown places the popup below its anchor, so a negative yOff lifts it above the
        // button by an assumed 300dp popup height, the button height and a 4dp gap; if dp2px(300)
        // is 900, dp2px(4) is 12 and the button is 60 px tall, yOff is -972.
        val yOff = -(Utility.dp2px(300) + tvVerticalPlaySpeed!!.height + Utility.dp2px(4))
        val xOff = Utility.dp2px(2)
        speedPopupWindow!!.showAsDropDown(tvVerticalPlaySpeed, xOff, yOff)
    }

    private fun onSubtitlePopupDismiss() {
        // 隐藏播放器的导航栏
        hideActivityNavigation()
    }

    private fun showSubtitlePopup(recyclerViewHeight: Int) {
        val adapterCount = subtitleAdapter?.itemCount ?: 0
        // Unlike the speed popup, an out-of-range subtitle index falls back to the first entry
        // here.
        val selectedSubtitleIndex = when {
            subtitleAdapter == null -> 0
            currentSubtitleIndex >= 0 && currentSubtitleIndex < adapterCount -> currentSubtitleIndex
            else -> 0
        }
        subtitleRecyclerView?.scrollToPosition(selectedSubtitleIndex)
        // Uses the height computed in showSubtitleList rather than a measured one, because the
        // popup has not been laid out yet.
        val yOff = -(recyclerViewHeight + (tvVerticalPlaySubtitle?.height ?: 0) + Utility.dp2px(4))
        val popupWidth = Utility.dp2px(81)
        val contentViewWidth = tvVerticalPlaySubtitle?.width ?: 0
        // Centres the 81dp popup on the button: a 120 px button and a 243 px popup give (120 -
        // 243) / 2 = -61, since integer division truncates toward zero.
        val xOff = (contentViewWidth - popupWidth) / 2
        subtitlePopupWindow!!.showAsDropDown(tvVerticalPlaySubtitle, xOff, yOff)
        hideActivityNavigation()
    }

    private fun showSubtitleList() {
        if (subtitle.isNullOrEmpty()) return
        // Each subtitle row is treated as 50dp tall with a minimum of one row, so three subtitles
        // give dp2px(150); the height is not capped.
        val itemHeight = Utility.dp2px(50)
        val desiredHeight = Utility.dp2px(subtitle!!.size * 50).coerceAtLeast(itemHeight)
        if (null == subtitlePopupWindow) {
            val contentView = LayoutInflater.from(context).inflate(R.layout.popup_subtitle_list, null)
            subtitleRecyclerView = contentView.findViewById(R.id.rv_subtitle_list)
            subtitleRecyclerView?.layoutManager = LinearLayoutManager(context)
            
            val selectedIndex = when {
                subtitle == null -> 0
                currentSubtitleIndex >= 0 && currentSubtitleIndex < subtitle!!.size -> currentSubtitleIndex
                else -> 0
            }
            subtitleAdapter = SubtitlePopupAdapter()
            subtitleAdapter!!.setData(subtitle, selectedIndex)
            
            // A selection updates the label and index, notifies the host, then closes the popup,
            // which also hides the navigation through the dismiss listener.
            subtitleAdapter!!.setOnSubtitleItemClickListener { data, index ->
                tvVerticalPlaySubtitle?.text = data.name
                currentSubtitleIndex = index
                playMoreListener?.onSubtitleChanged(data)
                subtitlePopupWindow?.dismiss()
                return@setOnSubtitleItemClickListener true
            }
            
            subtitleRecyclerView?.adapter = subtitleAdapter
            subtitleRecyclerView?.setHasFixedSize(true)
            // Fixing the RecyclerView height lets the WRAP_CONTENT popup size itself to
            // desiredHeight, which matches the offset used in showSubtitlePopup.
            val layoutParams = subtitleRecyclerView?.layoutParams
            if (layoutParams != null) {
                layoutParams.height = desiredHeight
                subtitleRecyclerView?.layoutParams = layoutParams
            }

            subtitlePopupWindow = PopupWindow(contentView, Utility.dp2px(81), ViewGroup.LayoutParams.WRAP_CONTENT, true)
            subtitlePopupWindow!!.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
            subtitlePopupWindow!!.isOutsideTouchable = true
            subtitlePopupWindow!!.isFocusable = true
            subtitlePopupWindow!!.setOnDismissListener { 
                onSubtitlePopupDismiss()
            }
        } else {
            // On reuse the list may have been replaced through setSubtitleData, so the data,
            // scroll position and height are all refreshed.
            val selectedIndex = when {
                currentSubtitleIndex >= 0 && currentSubtitleIndex < subtitle!!.size -> currentSubtitleIndex
                else -> 0
            }
            subtitleAdapter!!.setData(subtitle, selectedIndex)
            subtitleRecyclerView?.scrollToPosition(selectedIndex)
            val layoutParams = subtitleRecyclerView?.layoutParams
            if (layoutParams != null) {
                layoutParams.height = desiredHeight
                subtitleRecyclerView?.layoutParams = layoutParams
            }
        }
        // As with speed, tapping the button again closes an open popup instead of reopening it.
        if (subtitlePopupWindow!!.isShowing) {
            subtitlePopupWindow!!.dismiss()
        } else {
            tvVerticalPlaySubtitle?.post {
                showSubtitlePopup(desiredHeight)
            }
        }
    }

    /**
     * 点击"跟读"按钮
     */
    private fun onFollowClick() {
        // Follow-read needs the activity and a current video with a positive id; a missing video
        // counts as id 0 and gets the toast.
        val act = context as? VideoPlayerActivityV5 ?: return
        val videoId = act.currentVideo?.id ?: 0
        if (videoId <= 0) {
            ToastUtil.showNonEmptyCenterToastMsg("当前视频不支持跟读功能")
            return
        }
        // 检查录音权限，未获取则请求
        if (!PermissionManager2.getInstance().hasRecordPermission(context)) {
            PermissionManager2.getInstance().startRequestPermission(
                context,
                PermissionManager2.record_perms,
                object : IPermissionListener {
                    override fun requestOtherPerSuccess() {
                        // 授权成功后进入跟读
                        showFollowPopup(act)
                    }

                    override fun requestOtherPerFailure() {
                        showPermissionDialog(act)
                    }
                }
            )
            return
        }
        showFollowPopup(act)
    }

    /**
     * 展示跟读窗
     * 从 Activity 获取 currentAlbum 和 currentVideo 传给窗口
     */
    private fun showFollowPopup(act: VideoPlayerActivityV5) {
        val videoId = act.currentVideo?.id ?: 0
        // The album id is taken from the activity's static currentAlbum first, then from the
        // current video's albumId, and finally defaults to 0.
        val albumId = VideoPlayerActivityV5.currentAlbum?.id ?: (act.currentVideo?.albumId ?: 0)
        val currentVideoId = act.currentVideo?.id ?: 0

        // 获取当前选中台词
        val subtitle = lineAdapter?.let { ad ->
            if (ad.lines.isNotEmpty()) {
                val pos = ad.selectedPosition
                if (pos in ad.lines.indices) {
                    val row = ad.lines[pos] as SrtRow
                    "${row.primaryText}".trim()
                } else null
            } else null
        }

        // 关闭上一个跟读窗
        followPopupWindow?.dismiss()

        followPopupWindow = VerticalFollowPopupWindow.newInstance(videoId, albumId, currentVideoId, subtitle)
        followPopupWindow?.show(act.supportFragmentManager, "VerticalFollowPopupWindow")
    }

    private fun showPermissionDialog(act: VideoPlayerActivityV5) {
        permissionDialog = PermissionDialog(context, false)
        permissionDialog!!.setCallback(ConfirmCallback(act))
        permissionDialog?.show()
    }

    /**
     * The confirm action opens the app's system settings page for the given activity; cancel does
     * nothing.
     */
    class ConfirmCallback(private val act: VideoPlayerActivityV5) : PermissionDialog.PermissionCallback {
        override fun onConfirm() {
            Utility.openAppSettings(act)
        }

        override fun cancel() {
        }
    }

    /**
     * Only a VideoPlayerActivityV5 context gets its navigation hidden; other contexts are ignored.
     */
    private fun hideActivityNavigation() {
        val act = context
        if (act is VideoPlayerActivityV5) act.hidNavigation()
    }

    // ================================================================
    // AI 讲解：使用当前选中台词文本
    // ================================================================

    /** 弹出 AI 讲解弹窗 */
    fun startAiExplain() {
        val act = context as? VideoPlayerActivityV5 ?: return
        Utility.onViewClicked(tvVerticalPlayAi)

        // Prompt text for the AI: the selected line's primary text, plus its secondary text on a
        // new line when that is non-empty, trimmed; null under the same conditions as in
        // showFollowPopup.
        val content = lineAdapter?.let { ad ->
            if (ad.lines.isNotEmpty()) {
                val pos = ad.selectedPosition
                if (pos in ad.lines.indices) {
                    val row = ad.lines[pos] as SrtRow
                    val sb = StringBuilder()
                    sb.append(row.primaryText)
                    if (!TextUtils.isEmpty(row.secondaryText)) sb.append("\n").append(row.secondaryText)
                    sb.toString().trim()
                } else null
            } else null
        }

        // Nothing is sent when there is no usable line text; for example, a selected row whose
        // texts are blank trims to an empty string.
        if (content.isNullOrEmpty()) {
            ToastUtil.showNonEmptyCenterToastMsg("当前没有可解析的字幕")
            return
        }
        showAiDialog(act, content)
    }

    /** 构建并显示 AI 讲解弹窗 */
    private fun showAiDialog(activity: VideoPlayerActivityV5, content: String) {
        // AI explanation needs an accompany avatar id; a missing playInfo or a non-positive id
        // ends with a toast.
        val accompanyAvatarId = activity.playInfo?.accompany_avatar_id ?: 0

        if (accompanyAvatarId <= 0) {
            ToastUtil.showToastMsg("当前视频不支持AI讲解")
            return
        }

        // The small player is paused before the dialog opens, and whether it had been playing is
        // remembered for the dismiss callback.
        val smallPlayer = activity.smallVideoView
        val wasPlaying = smallPlayer?.isPlaying == true
        mWasSmllViewPlaying = wasPlaying
        if (wasPlaying) activity.smallVideoView?.pause()

        // If the dialog is already attached, this tap closes it instead of opening a second one.
        if (waitDialog?.isAdded == true) {
            waitDialog?.dismiss()
            return
        }

        val avatarIdStr = accompanyAvatarId.toString()
        val videoIdStr = activity.currentVideo?.id?.toString() ?: "0"

        // Avatar and video ids are passed as strings; a missing current video gives "0".
        waitDialog = VerticalAIDialog(avatarIdStr, videoIdStr, content)
        // On dismiss the small player is restarted only if it was playing when the dialog was
        // opened.
        waitDialog!!.setDismissCallback {
            if (mWasSmllViewPlaying) activity.smallVideoView?.start()
        }
        waitDialog?.show(activity.supportFragmentManager, "VerticalAIDialog")
    }

    /** 关闭字幕列表 PopupWindow（供外部调用） */
    fun dismissSubtitlePopup() {
        // Lets the host close the subtitle popup; dismissing also hides the navigation through the
        // popup's dismiss listener.
        subtitlePopupWindow?.dismiss()
    }
}
