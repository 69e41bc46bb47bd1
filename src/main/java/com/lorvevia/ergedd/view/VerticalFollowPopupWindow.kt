/*
 * Shows a bottom-anchored dialog in which the user records themselves reading a subtitle, uploads
 * the recording for scoring, and sees one to three star animations for the returned star count.
 * newInstance packs the arguments, onCreate unpacks them, onCreateView sizes the window, and
 * onViewCreated pauses the host player and wires the record button. A tap schedules capture after
 * a short delay and arms a countdown; a second tap or the countdown's end calls stopRecording. The
 * recorder's success callback passes the file path to uploadAudio, whose response drives
 * applyStars. mIsRecording, countDownTimer and startHandler are shared by every start, stop and
 * reset path, and dismissal tears all of them down.
 */
package com.lorvevia.ergedd.view

import android.animation.Animator
import android.content.Context
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import com.airbnb.lottie.LottieAnimationView
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.api.ApiErrorMessage
import com.lorvevia.ergedd.api.BaseApiListener
import com.lorvevia.ergedd.data.ReadScoreBean
import com.lorvevia.ergedd.ui.phone.player.VideoPlayerActivityV5
import com.lorvevia.ergedd.util.SoundPlayer
import com.lorvevia.ergedd.util.ToastUtil
import com.lorvevia.ergedd.util.Utility
import com.lorvevia.ergedd.view.dialog.BaseDialogFragment
import com.lorvevia.ergedd.view.record.AudioRecorder
import com.brironix.ergedd.api.Api

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class VerticalFollowPopupWindow : BaseDialogFragment() {

    private var albumId: Int = 0
    private var videoId: Int = 0
    private var subtitle: String? = null
    private var star1Anim: LottieAnimationView? = null
    private var star2Anim: LottieAnimationView? = null
    private var star3Anim: LottieAnimationView? = null
    private var recordingAnim: LottieAnimationView? = null
    private var recordBtn: ImageView? = null
    private var tvSubtitle: TextView? = null

    private var cardId = 0
    /**
     * Upper bound on one take, in seconds; startRecording multiplies it by 1000, giving a 20000 ms
     * countdown.
     */
    private val RECORD_MAX_LENGTH_DURATION_IN_SEC = 20
    /**
     * Delay in milliseconds between the tap's start sound and animation and the actual start of
     * audio capture.
     */
    private val RECORD_START = 500L
    private var mIsRecording = false
    private var countDownTimer: CountDownTimer? = null
    /**
     * Runs on the main looper, so the delayed capture start touches views on the UI thread;
     * stopRecordingAndReset clears every message it holds.
     */
    private val startHandler = Handler(Looper.getMainLooper())
    private var videoPlayerActivityV5: VideoPlayerActivityV5? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            cardId = it.getInt("cardId", 0)
            albumId = it.getInt("albumId", 0)
            videoId = it.getInt("videoId", 0)
            subtitle = it.getString("subtitle")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        setupDialogWindow()
        return inflater.inflate(R.layout.popup_vertical_follow, container, false)
    }

    /**
     * Dismissal always stops and releases the recorder and zeroes the stars, then calls the host's
     * play-button handler and re-hides its navigation bar, whether or not the video was playing
     * when the dialog opened.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // 关闭录音并复位动画
        stopRecordingAndReset()
        resetProgress()
        // 继续播放视频，并恢复导航栏为默认隐藏状态
        videoPlayerActivityV5?.onPlayButtonClicked()
        restoreNavigation()
    }

    private fun restoreNavigation() {
        videoPlayerActivityV5?.hidNavigation()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.run {
            // The safe cast yields null under any other host activity, and every later host call
            // then silently does nothing.
            videoPlayerActivityV5 = requireActivity() as? VideoPlayerActivityV5
            star1Anim = findViewById(R.id.star1)
            star2Anim = findViewById(R.id.star2)
            star3Anim = findViewById(R.id.star3)
            recordingAnim = findViewById(R.id.recording_anim)
            recordBtn = findViewById(R.id.record_btn)
            recordBtn?.setOnClickListener {
                // The same button toggles between starting and stopping, choosing by mIsRecording.
                Utility.preventRepeatClick(it)
                if (mIsRecording) {
                    stopRecording()
                } else {
                    restartRecording()
                }
            }
            // The host's play-button handler is called only when the small video view reports
            // playing, so a paused video is left as it is.
            val isVideoPlaying = videoPlayerActivityV5?.smallVideoView?.isPlaying ?: false
            if (isVideoPlaying) {
                // 确保视频处于暂停状态
                videoPlayerActivityV5?.onPlayButtonClicked()
            }
            // 字词文本
            tvSubtitle = findViewById(R.id.tv_subtitle)
            tvSubtitle?.text = subtitle
        }
    }



    /**
     * Resets first so that a tap during a pending start or a finished score begins from a clean
     * state. The countdown and the capture are created together inside the delayed block, so the
     * 20 s limit counts from the start of capture, not from the tap.
     */
    private fun startRecording() {
        stopRecordingAndReset()
        resetProgress()
        SoundPlayer.play(R.raw.record_start)
        recordingAnim?.visibility = View.VISIBLE
        recordingAnim?.playAnimation()
        recordBtn?.setImageResource(R.drawable.ic_vertical_player_follow_recording)
        startHandler.postDelayed({
            countDownTimer = CountdownTimer(RECORD_MAX_LENGTH_DURATION_IN_SEC * 1000L, this)
            countDownTimer?.start()
            beginAudioCapture()
        }, RECORD_START)
    }



    /**
     * Stops any playback on the shared recorder before a new take begins.
     */
    private fun restartRecording() {
        AudioRecorder.getInstance().stopPlayback()
        startRecording()
    }
    private fun stopRecordingAndReset() {
        // Removes a pending delayed start; without this, capture could begin after a reset or
        // dismissal.
        startHandler.removeCallbacksAndMessages(null)
        AudioRecorder.getInstance().stopRecording()
        AudioRecorder.getInstance().release()
        AudioRecorder.getInstance().stopPlayback()
        mIsRecording = false
        recordingAnim?.visibility = View.INVISIBLE
        recordingAnim?.cancelAnimation()
        recordBtn?.setImageResource(R.drawable.ic_vertical_player_follow_record)
        countDownTimer?.cancel()
        countDownTimer = null
    }
    /**
     * Listener removal matters because showExcellentStars and showGoodJob add new listeners on
     * every score; keeping the old ones would chain stale callbacks onto later animations.
     */
    private fun resetProgress() {
        star1Anim?.removeAllAnimatorListeners()
        star2Anim?.removeAllAnimatorListeners()
        star3Anim?.removeAllAnimatorListeners()
        star1Anim?.progress = 0f
        star2Anim?.progress = 0f
        star3Anim?.progress = 0f
    }

    /**
     * Runs from onCreateView, when the dialog already exists. It stretches the window to the full
     * display width in pixels, wraps its height, pins it to the bottom, and clears the default
     * padding and background so the layout's own edges show.
     */
    private fun setupDialogWindow() {
        dialog?.window?.let { window ->
            window.setWindowAnimations(R.style.dialog_animation_bottom)
            val lp: WindowManager.LayoutParams = window.attributes
            window.decorView.setPadding(0, 0, 0, 0)
            val wm: WindowManager = requireContext().getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val outMetrics = DisplayMetrics()
            wm.defaultDisplay.getMetrics(outMetrics)
            lp.width = outMetrics.widthPixels
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT
            lp.gravity = Gravity.BOTTOM
            window.attributes = lp
            window.setBackgroundDrawableResource(android.R.color.transparent)

            // 播放弹窗：隐藏虚拟导航栏（全面屏手势/虚拟键）
            if (Build.VERSION.SDK_INT >= 30) {
                window.decorView.windowInsetsController?.hide(WindowInsets.Type.navigationBars())
            } else {
                @Suppress("DEPRECATION")
                window.decorView.systemUiVisibility = (
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                )
            }
        }
    }



    /**
     * Makes all three stars visible but plays only the first. The other two stay at progress 0
     * from resetProgress and show as unlit.
     */
    private fun showTryAgain() {
        star2Anim?.visibility = View.VISIBLE
        star3Anim?.visibility = View.VISIBLE
        star1Anim?.visibility = View.VISIBLE
        star1Anim?.playAnimation()
        // 播放加油文案语音
        SoundPlayer.play(R.raw.child_tryagain)
    }

    /**
     * Chains the animations: the first star's end starts the second, and the second's end starts
     * the third. Each step plays its own sound, so a full run plays read_star twice and
     * child_excellent once.
     */
    private fun showExcellentStars() {
        // 1 -> 2 -> 3 顺序点亮
        star1Anim?.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                star2Anim?.visibility = View.VISIBLE
                star2Anim?.playAnimation()
                  SoundPlayer.play(R.raw.read_star)

            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationRepeat(animation: Animator) {

            }
        })
        star2Anim?.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                star3Anim?.visibility = View.VISIBLE
                star3Anim?.playAnimation()
                SoundPlayer.play(R.raw.child_excellent)

            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationRepeat(animation: Animator) {

            }
        })
        star1Anim?.visibility = View.VISIBLE
        star1Anim?.playAnimation()
        SoundPlayer.play(R.raw.read_star)
    }

    /**
     * The third star is made visible but never played, so it stays unlit at progress 0 while the
     * first two light in sequence.
     */
    private fun showGoodJob() {
        // 仅两颗星，点亮前两颗
        star3Anim?.visibility = View.VISIBLE
        star1Anim?.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                star2Anim?.visibility = View.VISIBLE
                star2Anim?.playAnimation()
                // 2星（Good Job）时播放对应语音
                SoundPlayer.play(R.raw.child_goodjob)

            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationRepeat(animation: Animator) {

            }
        })
        star1Anim?.visibility = View.VISIBLE
        star1Anim?.playAnimation()
        SoundPlayer.play(R.raw.read_star)
    }

    private fun beginAudioCapture() {
        // Set before the recorder call so that stopRecording's guard accepts a tap as soon as
        // capture begins.
        mIsRecording = true
        AudioRecorder.getInstance().startRecording2(object : AudioRecorder.RecordCallback {
            override fun onStart() {
                mIsRecording = false
                stopRecordingAndReset()
            }

            override fun onSuccess(audio: String) {
                uploadAudio(audio)
            }
        })
    }
    /**
     * Returns early when no capture is active, so a late countdown finish or a repeated tap does
     * nothing. Unlike stopRecordingAndReset, it neither releases the recorder nor clears the
     * handler.
     */
    private fun stopRecording() {
        if(!mIsRecording) {
            return
        }
        AudioRecorder.getInstance().stopRecording()

        SoundPlayer.play(R.raw.record_stop)

        recordingAnim?.visibility = View.INVISIBLE
        recordingAnim?.cancelAnimation()
        recordBtn?.setImageResource(R.drawable.ic_vertical_player_follow_record)
        mIsRecording = false
        countDownTimer?.cancel()
        countDownTimer = null
    }

    /**
     * 上传音频文件并评分
     */
    private fun uploadAudio(audioPath: String) {
        // A missing file resets the UI and sends no request.
        val audioFile = File(audioPath)
        if (!audioFile.exists()) {
            stopRecordingAndReset()
            return
        }

        ToastUtil.showNonEmptyCenterToast(requireContext().getString(R.string.main_child_scoring))
        // The multipart form always carries the audio part. The text, album_id and video_id parts
        // are added only when the subtitle is non-empty or the id is positive; ids left at the
        // default 0 from onCreate are omitted.
        val requestBodyBuilder = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart(
                "audio",
                audioFile.name,
                RequestBody.create(MediaType.parse("application/octet-stream"), audioFile)
            )

        // 传入当前字幕作为文本（若可用）
        if (!TextUtils.isEmpty(subtitle)) {
            requestBodyBuilder.addFormDataPart("text", subtitle ?: "")
        }
        // 可选参数：album_id 和 video_id
        if (albumId > 0) {
            requestBodyBuilder.addFormDataPart("album_id", albumId.toString())
        }
        if (videoId > 0) {
            requestBodyBuilder.addFormDataPart("video_id", videoId.toString())
        }

        val requestBody = requestBodyBuilder.build()
        val readService = Api.getReadService()
        readService.postWordTextScore(requestBody).enqueue(object : BaseApiListener<ReadScoreBean>() {
            override fun onApiSuccess(response: ReadScoreBean) {
                val readScoreBean = response
                val score = readScoreBean.score
                val star = readScoreBean.star
                // Only the star count is used to choose the display.
                applyStars(star)
            }

            override fun onApiFailure(errorMsg: ApiErrorMessage) {
                // On failure the recorder and UI are reset and no stars are shown.
                stopRecordingAndReset()
            }
        })
    }

    /**
     * Ticks every 100 ms, but onTick does nothing. Only onFinish matters: after the full duration,
     * for example 20000 ms, it stops the take through the dialog it holds.
     */
    private class CountdownTimer(futureTimeInMillis: Long, private val popupWindow: VerticalFollowPopupWindow) :
        CountDownTimer(futureTimeInMillis, 100) {
        override fun onTick(millisUntilFinished: Long) {}
        override fun onFinish() {
            popupWindow.apply {
                stopRecording()
            }
        }
    }



    /**
     * Stars are reset before each result. A count of 3, 2 or 1 selects a display, and any other
     * value, such as 0, leaves all stars at progress 0.
     */
    private fun applyStars(star: Int) {
        // 先复位
        resetProgress()
        when (star) {
            3 -> {
                // Excellent：1 -> 2 -> 3 顺序点亮
                showExcellentStars()
            }
            2 -> {
                // Good job：仅点亮前两颗
                showGoodJob()
            }
            1 -> {
                // Try again：仅提示
                showTryAgain()
            }
        }
    }

    companion object {
        /**
         * The keys written here must match the ones onCreate reads. Passing 0 for albumId or
         * videoId leaves that field out of the upload.
         */
        fun newInstance(
            cardId: Int,
            albumId: Int,
            videoId: Int,
            subtitle: String?
        ): VerticalFollowPopupWindow {
            return VerticalFollowPopupWindow().apply {
                arguments = Bundle().apply {
                    putInt("cardId", cardId)
                    putInt("albumId", albumId)
                    putInt("videoId", videoId)
                    putString("subtitle", subtitle)
                }
            }
        }
    }
}
