/*
 * A mini player bar that stays hidden until AudioService emits a current audio, then shows that
 * audio's name and image, a progress percentage and the play button state. Three AudioService
 * subjects are subscribed in initView, which init calls after inflating the layout, and all three
 * are disposed when the view leaves the window. A click on the list icon opens AudioListDialog, a
 * click on the play control toggles pause and resume, and any other click opens LrcActivity. The
 * list and play clicks also send a tracking event, but only when both the current audio and the
 * current album are non-null.
 */
package com.lorvevia.ergedd.view

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.data.Audio
import com.lorvevia.ergedd.service.AudioService
import com.lorvevia.ergedd.track.TrackParams
import com.lorvevia.ergedd.ui.phone.activity.LrcActivity
import com.lorvevia.ergedd.util.ImageLoader
import com.lorvevia.ergedd.view.dialog.AudioListDialog
import com.lorvevia.track.TrackSdk
import io.reactivex.disposables.Disposable

/**
 * 音频小弹窗
 */
class AudioBarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr), View.OnClickListener {
    /**
     * These are set in initView and disposed in onDetachedFromWindow.
     */
    private var audioSubscription: Disposable? = null
    private var progressSubscription: Disposable? = null
    private var playModeSubscription: Disposable? = null

    /**
     * The lookups are lazy so they run after init has inflated view_audio_bar into this frame.
     */
    private val picLazy: ImageView by lazy {
        findViewById<ImageView>(R.id.ivPic)
    }

    private val nameLazy: TextView by lazy {
        findViewById<TextView>(R.id.tvName)
    }
    private val playProgressLazy: AudioPlayerControllerView by lazy {
        findViewById<AudioPlayerControllerView>(R.id.ivPlayProgress)
    }
    private val listLazy: ImageView by lazy {
        findViewById<ImageView>(R.id.ivList)
    }

    init {
        // The layout must be inflated before initView, because initView reads the child views at
        // once.
        LayoutInflater.from(getContext()).inflate(R.layout.view_audio_bar, this, true)
        // The bar stays GONE until the first audio emission makes it VISIBLE.
        visibility = View.GONE
        initView()
    }

    fun initView() {
        setOnClickListener(this)
        playProgressLazy.setOnClickListener(this)
        listLazy.setOnClickListener(this)

        val playback = AudioService
        audioSubscription = playback.getAudioSubject().subscribe {
            // Each emission is cast to Audio, so the subject is expected to carry only Audio
            // values.
            val audio = it as Audio
            visibility = View.VISIBLE
            nameLazy.text = audio.name
            ImageLoader.loadImageWithPlaceholderRes(audio.image, picLazy, true, R.drawable.default_image_circle)
        }

        progressSubscription = playback.getPositionSubject().subscribe {
            // The position is turned into a whole percent of the duration. For example, 30000 out
            // of 120000 gives 25. With a duration of 0, a position of 0 gives NaN, which becomes
            // 0, and a positive position gives Infinity, which becomes Int.MAX_VALUE.
            playProgressLazy.setProgress(((it as Int) * 1.0 / AudioService.getDuration() * 100).toInt())
        }

        playModeSubscription = playback.getPlayModeSubject().subscribe {
            // 切到主线程刷新播放按钮状态
            post { playProgressLazy.setPlaying(!AudioService.isPlaying()) }
        }
    }

    override fun onClick(view: View?) {
        if (view?.id == R.id.ivList) {
            val audioListDialog = AudioListDialog()
            // The dialog uses the top activity's fragment manager, not this view's context.
            audioListDialog.show((com.blankj.utilcode.util.ActivityUtils.getTopActivity() as FragmentActivity).supportFragmentManager, "AudioListDialog")

            val playback = AudioService
            // The labels join each id with a truncated name, for example "audio_12_" followed by
            // the truncated audio name.
            if (playback.getCurrentAudio() != null && playback.getCurrentAlbum() !=
                    null) TrackSdk.onEvent("function_audio", "audio_list", null,
                    "audio_" + playback.getCurrentAudio()!!.id + "_" + TrackParams.truncate(playback.getCurrentAudio()!!.name),
                    "audioalbum_" + playback.getCurrentAlbum()!!.id + "_" + TrackParams.truncate(playback.getCurrentAlbum()!!.name), "mini", null)
        } else if (view?.id == R.id.ivPlayProgress) {
            val playback = AudioService
            if (playback.isPlaying()) {
                playback.sendPause()
            } else {
                playback.sendResume()
            }
            if (playback.getCurrentAudio() != null && playback.getCurrentAlbum() !=
                    null) TrackSdk.onEvent("function_audio", "playbutton", if (playback.isPlaying()) "pause" else "play",
                    "audio_" + playback.getCurrentAudio()!!.id + "_" + TrackParams.truncate(playback.getCurrentAudio()!!.name),
                    "audioalbum_" + playback.getCurrentAlbum()!!.id + "_" + TrackParams.truncate(playback.getCurrentAlbum()!!.name), "mini", null)
        } else {
            // This branch covers the bar itself, which registered its own click listener in
            // initView.
            context.startActivity(Intent(context, LrcActivity::class.java))
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // All three subscriptions are released here, so the service subjects stop calling into
        // this detached view.
        audioSubscription?.dispose()
        progressSubscription?.dispose()
        playModeSubscription?.dispose()
    }
}
