/*
 * A full-screen overlay that slides a subtitle-correction panel in from the right, lists the lines
 * of one subtitle file and sends an edited line to the server. show parses the file only when the
 * subtitle id changes, preselects the line found for the given position and runs showAnimator.
 * Tapping a row loads its text into the edit box and opens the keyboard, and submit checks the
 * edit and enqueues the request. hide is reached from the mask tap or a successful submit, and it
 * runs hideAnimator, which calls the dismiss callback when it ends. selectedLine mirrors the
 * adapter's selection and names the line that submit corrects.
 */
package com.lorvevia.ergedd.ui.phone.player

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ScreenUtils
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.api.ApiErrorMessage
import com.lorvevia.ergedd.api.BaseApiListener
import com.lorvevia.ergedd.data.Album
import com.lorvevia.ergedd.data.LocalDatabaseHelper
import com.lorvevia.ergedd.data.Video
import com.lorvevia.ergedd.track.TrackParams
import com.lorvevia.ergedd.ui.phone.adapter.SrtLineAdapter
import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemClickListener
import com.lorvevia.ergedd.util.SubtitleParser
import com.lorvevia.ergedd.util.ToastUtil
import com.lorvevia.track.TrackSdk
import com.brironix.ergedd.api.Api

/**
 * 字幕校验组件，从右侧弹出
 */
class FixSubtitleLayout(val mActivity: Activity) : FrameLayout(mActivity) {
    private val adapter = SrtLineAdapter()
    private val lyPopLayout by lazy { findViewById<View>(R.id.lyPopLayout) }
    private val clFixSubtitle by lazy {
        findViewById<View>(R.id.clFixSubtitle).apply {
            // A tap on the mask steps back one level at a time: first it closes the keyboard, then
            // it hides the edit row, and only then it hides the whole panel.
            setOnClickListener {
                if (KeyboardUtils.isSoftInputVisible(mActivity)) {
                    ImmersionBar.with(mActivity).hideBar(BarHide.FLAG_HIDE_BAR).init()
                    KeyboardUtils.hideSoftInput(mActivity)
                } else if (llEdit.visibility == View.VISIBLE) {
                    llEdit.visibility = View.GONE
                    ImmersionBar.with(mActivity).hideBar(BarHide.FLAG_HIDE_BAR).init()
                } else {
                    hide()
                }
            }
        }
    }
    private val tvVideoName by lazy { findViewById<TextView>(R.id.tvVideoName) }
    private val rcySubtitleLine by lazy {
        findViewById<RecyclerView>(R.id.rcySubtitleLine).apply {
            layoutManager = LinearLayoutManager(context)
        }
    }
    private val flKeyboard by lazy { findViewById<View>(R.id.flKeyboard) }
    private val llEdit by lazy { findViewById<LinearLayout>(R.id.llEdit) }
    private val edFixSubtitle by lazy {
        // Lazy, so the text watcher and the Done action are attached the first time the field is
        // accessed.
        findViewById<EditText>(R.id.edFixSubtitle).apply {
            addTextChangedListener(FixSubtitleTextWatcher(this@FixSubtitleLayout, this))
            // The Done key submits the same way the submit button does and consumes the event.
            // Other actions return false so the default handling runs.
            setOnEditorActionListener { _, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submit()
                    return@setOnEditorActionListener true
                }
                return@setOnEditorActionListener false
            }
        }
    }

    /**
     * Internal so that FixSubtitleTextWatcher can enable the button and change its label and tint.
     */
    internal val tvSubmitFix by lazy {
        findViewById<TextView>(R.id.tvSubmitFix).apply {
            setOnClickListener { submit() }
        }
    }

    /**
     * Starts at -1 and is compared against each new id, so the file is only loaded and parsed
     * again when show gets a different subtitle.
     */
    private var subtitleId: Int = -1
    private var currentVideo: Video? = null
    private var currentAlbum: Album? = null
    /**
     * Index of the line being edited, or -1. Every place that sets it also passes the same value
     * to adapter.selectPosition.
     */
    private var selectedLine = -1;
    private var dismissListener: (() -> Unit)? = null

    init {
        adapter.onItemClickListener = object : ItemClickListener {
            override fun onItemClick(view: View, data: Any?, position: Int, resId: Int) {
                val video = currentVideo
                val album = currentAlbum
                // Uses "unknown" for ids and names when show has not stored a video or album yet.
                TrackSdk.onEvent(
                    "function_video",
                    "correct",
                    "click",
                    "video_" + (video?.id ?: "unknown") + "_" +
                        TrackParams.truncate(video?.name ?: "unknown"),
                    "videoalbum_" + (album?.id ?: "unknown") + "_" +
                        TrackParams.truncate(album?.name ?: "unknown"),
                )
                // The edit box is refilled only when a different row is tapped, so tapping the
                // same row again keeps the text the user has typed.
                if (position != selectedLine) {
                    edFixSubtitle.setText(adapter.getItems()[position].content)
                    edFixSubtitle.hint = adapter.getItems()[position].content
                }
                selectedLine = position
                adapter.selectPosition(position)
                llEdit.visibility = View.VISIBLE
                KeyboardUtils.showSoftInput(edFixSubtitle)
            }
        }
        // Starts hidden. showAnimator makes it visible when it starts.
        visibility = View.GONE
        // Inflation must happen before rcySubtitleLine is used on the next line, because its lazy
        // lookup needs the inflated views.
        LayoutInflater.from(context).inflate(R.layout.view_fix_subtitle, this, true)
        rcySubtitleLine.adapter = adapter
        // 软键盘弹出时，用底部留白把输入框顶上去
        KeyboardUtils.registerSoftInputChangedListener(mActivity) {
            flKeyboard.setPadding(0, 0, 0, it)
        }
    }

    fun hide() {
        if (KeyboardUtils.isSoftInputVisible(mActivity)) {
            KeyboardUtils.hideSoftInput(mActivity)
        }
        ImmersionBar.with(mActivity).hideBar(BarHide.FLAG_HIDE_BAR).init()
        // The keyboard and bars are handled even while a hide is running. Only the animation is
        // not restarted.
        if (hideAnimator.isRunning) {
            return
        }
        hideAnimator.start()
    }

    fun show(
        subtitleId: Int,
        video: Video,
        album: Album,
        position: Int,
        dismissListener: () -> Unit
    ) {
        // A call made while the show animation runs is ignored completely, including its new
        // video, album and callback.
        if (showAnimator.isRunning) {
            return
        }
        if (subtitleId != this.subtitleId) {
            // If the lookup or the parse throws, the previous lines stay in the adapter.
            // subtitleId is still updated below, so a later show with the same id does not load
            // again.
            try {
                val subTitle = LocalDatabaseHelper.getHelper().subTitleDAO
                    .queryForId(subtitleId)
                val lines = SubtitleParser.parse(subTitle.localPath)
                adapter.replaceItems(lines)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        this.subtitleId = subtitleId
        currentVideo = video
        currentAlbum = album
        this.dismissListener = dismissListener

        // 查找当前播放位置对应的字幕行
        val selectedLine = SubtitleParser.findLineAt(adapter.getItems(), position)
        // When findLineAt reports a match, its index becomes the selection. Otherwise -1 clears
        // the edit box and its hint.
        val selectedLineIndex = if (selectedLine.matched) {
            selectedLine.index
        } else -1
        // The edit box is reset only when the selection changes, so reopening at the same line
        // keeps the text typed before.
        if (selectedLineIndex != this.selectedLine) {
            this.selectedLine = selectedLineIndex
            if (selectedLineIndex == -1) {
                edFixSubtitle.setText("")
                edFixSubtitle.hint = ""
            } else {
                edFixSubtitle.setText(adapter.getItems()[this.selectedLine].content)
                edFixSubtitle.hint = adapter.getItems()[this.selectedLine].content
            }
            adapter.selectPosition(this.selectedLine)
        }
        rcySubtitleLine.scrollToPosition(selectedLine.index)
        tvVideoName.text = video.name
        showAnimator.start()
    }

    private fun submit() {
        // The Done key reaches submit even while the button is disabled, so the empty check is
        // still needed. The checks run in order: empty text, no selection, unchanged text. Each
        // one returns early.
        if (edFixSubtitle.text.isNullOrEmpty()) {
            ToastUtil.show(R.string.please_input_content)
            return
        }
        // With no line selected (-1) there is no row to correct, so nothing is sent.
        if (selectedLine == -1) {
            return
        }
        if (edFixSubtitle.text.toString() == adapter.getItems()[selectedLine].content) {
            ToastUtil.show(R.string.same_content)
            return
        }
        val video = currentVideo
        val album = currentAlbum
        TrackSdk.onEvent(
            "function_video",
            "correct",
            "submit",
            "video_" + (video?.id ?: "unknown") + "_" +
                TrackParams.truncate(video?.name ?: "unknown"),
            "videoalbum_" + (album?.id ?: "unknown") + "_" +
                TrackParams.truncate(album?.name ?: "unknown"),
        )

        val fixContent = edFixSubtitle.text.toString()
        // The request sends the line's original start, end and text together with the subtitle id
        // and the corrected text.
        val line = adapter.getItems()[selectedLine]
        Api.getVideoService().submitSubtitleFix(
            line.startTime, line.endTime, line.content, subtitleId, fixContent
        ).enqueue(object : BaseApiListener<Void?>() {
            override fun onApiFailure(message: ApiErrorMessage) {
                ToastUtil.showText(
                    message.message ?: context.getString(R.string.submit_failure)
                )
            }

            // Only a successful submit closes the panel. On failure it stays open with the edited
            // text in place.
            override fun onApiSuccess(data: Void?) {
                ToastUtil.show(R.string.feedback_success)
                hide()
            }
        })
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Removes the keyboard listener registered in init.
        KeyboardUtils.unregisterSoftInputChangedListener(mActivity.window)
    }

    // 随动画进度调整蒙层透明度，并让弹层从右侧滑入/滑出
    private val updateListener = ValueAnimator.AnimatorUpdateListener {
        // Example: at value 0.5, with a layout 1080 pixels wide and a panel 600 pixels wide, the
        // mask is half opaque and the panel's left edge sits at 1080 - 600 * 0.5 = 780, so half
        // the panel has slid in.
        val value = it.animatedValue as Float
        clFixSubtitle.alpha = value
        // Falls back to the screen width while the layout has not been measured.
        val width = (if (this@FixSubtitleLayout.width == 0) ScreenUtils.getScreenWidth()
        else this@FixSubtitleLayout.width).toFloat()
        lyPopLayout.x = width - lyPopLayout.width * value
    }

    /**
     * updateListener is declared above both animators because properties initialize in source
     * order. Declared later, it would not be set yet when passed here. Both animators run for 350
     * ms: show goes from 0 to 1 and hide from 1 to 0.
     */
    private val showAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
        duration = 350
        addUpdateListener(updateListener)
        addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                super.onAnimationStart(animation)
                // Becomes visible before the first frame so the slide-in can be seen.
                this@FixSubtitleLayout.visibility = View.VISIBLE
                clFixSubtitle.alpha = 0f
                val width = (if (this@FixSubtitleLayout.width == 0) this@FixSubtitleLayout.width
                else ScreenUtils.getScreenWidth()).toFloat()
                lyPopLayout.x = width
            }

            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                clFixSubtitle.alpha = 1f
                // Pins the final state: a fully opaque mask and the panel's right edge at the
                // layout's right edge.
                lyPopLayout.x = (this@FixSubtitleLayout.width - lyPopLayout.width).toFloat()
            }
        })
    }
    private val hideAnimator = ValueAnimator.ofFloat(1f, 0f).apply {
        duration = 350
        addUpdateListener(updateListener)
        addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                super.onAnimationStart(animation)
                clFixSubtitle.alpha = 1f
                lyPopLayout.x = (this@FixSubtitleLayout.width - lyPopLayout.width).toFloat()
            }

            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                // Hides the overlay and parks the mask and panel in their off-screen state. The
                // dismiss callback runs last, so it fires only after the slide-out has finished.
                this@FixSubtitleLayout.visibility = View.GONE
                clFixSubtitle.alpha = 0f
                lyPopLayout.x = this@FixSubtitleLayout.width.toFloat()
                dismissListener?.invoke()
            }
        })
    }
}
