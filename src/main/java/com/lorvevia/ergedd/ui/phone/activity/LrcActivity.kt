/*
 * Shows the current audio with its title, album name, cover, time labels, a seek bar and a
 * scrolling lyric view, and forwards the player buttons to AudioService. onCreate picks a layout
 * by screen size and wires the click and seek listeners. It then subscribes to AudioService's
 * audio, album, duration, position, play-mode and state streams, keeping each Disposable in a
 * field that onDestroy disposes. Each new audio clears the lyric view and, when it has a lyric
 * URL, fetches the file with OkHttp. LrcFetchCallback hands a non-empty body to applyLrc on the UI
 * thread, which shows timed lines or falls back to plain text. Most user actions also report a
 * TrackSdk event, sent only when a current audio and album exist.
 */
package com.lorvevia.ergedd.ui.phone.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import com.blankj.utilcode.util.ActivityUtils
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.data.Audio
import com.lorvevia.ergedd.service.AudioService
import com.lorvevia.ergedd.track.TrackParams
import com.lorvevia.ergedd.ui.base.UIBaseActivity
import com.lorvevia.ergedd.util.DeviceUtils
import com.lorvevia.ergedd.util.ImageLoader
import com.lorvevia.ergedd.util.Utility
import com.lorvevia.ergedd.view.CommonTextView
import com.lorvevia.ergedd.view.dialog.AudioListDialog
import com.lorvevia.ergedd.view.new_lrc.LrcLine
import com.lorvevia.ergedd.view.new_lrc.LrcParser
import com.lorvevia.ergedd.view.new_lrc.LrcViewNew
import com.lorvevia.track.TrackSdk
import io.reactivex.disposables.Disposable
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class LrcActivity : UIBaseActivity() {

    /**
     * Each view is found on first access, so none may be touched before setContentView in
     * onCreate, and both layouts must contain every id used here.
     */
    val tvTitle by lazy { findViewById<CommonTextView>(R.id.title_text) }
    val flPic by lazy { findViewById<View>(R.id.flPic) }
    val ivPic by lazy { findViewById<ImageView>(R.id.ivPic) }
    val viewClick by lazy { findViewById<View>(R.id.viewClick) }
    val tvProgress by lazy { findViewById<CommonTextView>(R.id.tvProgress) }
    val tvDuration by lazy { findViewById<CommonTextView>(R.id.tvDuration) }
    val sbProgress by lazy { findViewById<SeekBar>(R.id.sbProgress) }
    val ivMode by lazy { findViewById<ImageView>(R.id.ivMode) }
    val ivPlay by lazy { findViewById<ImageView>(R.id.ivPlay) }
    val lrcView by lazy { findViewById<LrcViewNew>(R.id.lrcView) }
    val tvAlbumName by lazy { findViewById<TextView>(R.id.tvAlbumName) }

    /**
     * Each subscription stays null until onCreate subscribes, and is kept only so that onDestroy
     * can dispose it.
     */
    var audioSubscription: Disposable? = null
    var albumSubscription: Disposable? = null
    var durationSubscription: Disposable? = null
    var progressSubscription: Disposable? = null
    var playModeSubscription: Disposable? = null
    var playStateSubscription: Disposable? = null

    /**
     * True while the user drags the seek bar, so that position updates from the service do not
     * move the thumb under the finger.
     */
    var seeking = false

    fun onBackClick(view: View) {
        finish()
    }

    /**
     * Bound to viewClick in onCreate; GONE rather than INVISIBLE, so the frame takes no layout
     * space while hidden.
     */
    fun toggleFlPic(view: View) {
        if (flPic.visibility == View.VISIBLE) {
            flPic.visibility = View.GONE
        } else {
            flPic.visibility = View.VISIBLE
        }
    }

    /**
     * Bound to taps on the lyric view, so tapping the lyrics shows or hides the cover picture.
     */
    fun toggleIvPic(view: View) {
        if (ivPic.visibility == View.VISIBLE) {
            ivPic.visibility = View.GONE
        } else {
            ivPic.visibility = View.VISIBLE
        }
    }


    /**
     * The mode is read after togglePlayMode, so the label describes the mode the service reports
     * afterwards: 0 gives "order", 1 gives "singles", any other value gives "random".
     */
    fun onPlayModeClick(view: View) {
        AudioService.togglePlayMode()

        val audio = AudioService.getCurrentAudio()
        val album = AudioService.getCurrentAlbum()
        if (audio != null && album != null) {
            TrackSdk.onEvent("function_audio",
                    "playmode",
                    when (AudioService.getPlayMode()) {
                        0 -> "order"
                        1 -> "singles"
                        else -> "random"
                    },
                            "audio_${audio.id}_${TrackParams.truncate(audio.name)}",
                            "audioalbum_${album.id}_${TrackParams.truncate(album.name)}")
        }
    }

    fun onPreviousClick(view: View) {
        AudioService.sendPrevious()

        // Like the other handlers, the event is sent only when a current audio and album exist.
        val audio = AudioService.getCurrentAudio() ?: return
        val album = AudioService.getCurrentAlbum() ?: return
        TrackSdk.onEvent("function_audio",
                "playbutton",
                "previous",
                "audio_${audio.id}_${TrackParams.truncate(audio.name)}",
                "audioalbum_${album.id}_${TrackParams.truncate(album.name)}",
                "audioplayer",
                null)
    }

    fun onNextClick(view: View) {
        AudioService.sendNext()

        // Same as onPreviousClick: no event is sent without a current audio and album.
        val audio = AudioService.getCurrentAudio() ?: return
        val album = AudioService.getCurrentAlbum() ?: return
        TrackSdk.onEvent("function_audio",
                "playbutton",
                "next",
                "audio_${audio.id}_${TrackParams.truncate(audio.name)}",
                "audioalbum_${album.id}_${TrackParams.truncate(album.name)}",
                "audioplayer",
                null)
    }

    /**
     * The event label comes from isPlaying read after the pause or resume call, not from the value
     * checked before it.
     */
    fun onPlayPauseClick(view: View) {
        if (AudioService.isPlaying()) {
            AudioService.sendPause()
        } else {
            AudioService.sendResume()
        }

        val audio = AudioService.getCurrentAudio()
        val album = AudioService.getCurrentAlbum()
        if (audio != null && album != null) {
            TrackSdk.onEvent("function_audio",
                    "playbutton",
                    if (AudioService.isPlaying()) "pause" else "play",
                            "audio_${audio.id}_${TrackParams.truncate(audio.name)}",
                            "audioalbum_${album.id}_${TrackParams.truncate(album.name)}",
                            "audioplayer",
                            null)
        }
    }

    /**
     * The dialog is shown on the top activity's fragment manager, which requires that activity to
     * be a FragmentActivity for the cast to succeed.
     */
    fun onListClick(view: View) {
        AudioListDialog().show((ActivityUtils.getTopActivity() as FragmentActivity).supportFragmentManager, "AudioListDialog")

        val audio = AudioService.getCurrentAudio()
        val album = AudioService.getCurrentAlbum()
        if (audio != null && album != null) {
            TrackSdk.onEvent("function_audio",
                    "audio_list",
                    null,
                            "audio_${audio.id}_${TrackParams.truncate(audio.name)}",
                            "audioalbum_${album.id}_${TrackParams.truncate(album.name)}",
                            "audioplayer",
                            null)
        }
    }

    /**
     * OkHttp runs this callback off the main thread, hence runOnUiThread before touching the view;
     * the audio held here is the one the request was made for.
     */
    class LrcFetchCallback(
            private val audio: Audio,
            private val activity: LrcActivity
    ) : Callback {
        /**
         * A failed request leaves the lyric view empty, as loadLrc cleared it before fetching.
         */
        override fun onFailure(call: Call, e: IOException) {
        }

        override fun onResponse(call: Call, response: Response) {
            // ignore the result if another audio started playing meanwhile
            if (AudioService.getCurrentAudio()?.id == audio.id) {
                // Only 2xx responses are used; any other status drops the body and leaves the view
                // empty.
                if (response.code() in 200..299) {
                    // The whole body is read into a string here, still on the background thread,
                    // before switching to the UI thread.
                    val body = response.body()!!.string()
                    if (!TextUtils.isEmpty(body)) {
                        activity.runOnUiThread {
                            activity.applyLrc(body)
                        }
                    }
                }
            }
            // Closed whichever branch was taken, including when the audio changed or the status
            // was not 2xx.
            response.close()
        }
    }

    fun loadLrc(audio: Audio) {
        // The previous audio's lyrics are cleared first; with no lyric URL nothing is fetched.
        lrcView.setLrc(ArrayList())
        if (audio.lrc_file_url.isNullOrEmpty()) {
            return
        }

        // A new client is built for each lyric request.
        val client = OkHttpClient()
        val request = Request.Builder()
                .url(audio.lrc_file_url!!)
                .build()
        // The call runs asynchronously, so its reply may arrive after another audio has started;
        // the id check in LrcFetchCallback discards such late replies.
        client.newCall(request).enqueue(LrcFetchCallback(audio, this))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The horizontal layout is used on large screens; both layouts must provide the same view
        // ids.
        if (DeviceUtils.isLargeScreen(mActivity))
            setContentView(R.layout.activity_lrc_horizontal)
        else
            setContentView(R.layout.activity_lrc)
        setStatusBarAndNavigation()

        tvTitle.typeface = Utility.getTypeface(this)

        setStatusMargin(ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, Utility.dp2px(50)))

        findViewById<View>(R.id.title_back).setOnClickListener(this::onBackClick)
        viewClick.setOnClickListener(this::toggleFlPic)
        lrcView.setOnClickListener(this::toggleIvPic)
        ivMode.setOnClickListener(this::onPlayModeClick)
        findViewById<View>(R.id.ivPre).setOnClickListener(this::onPreviousClick)
        findViewById<View>(R.id.ivNext).setOnClickListener(this::onNextClick)
        ivPlay.setOnClickListener(this::onPlayPauseClick)
        sbProgress.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Progress when the drag began, compared on release to tell forward from back: start
            // 30 and release 45 gives 15, so "forward"; releasing at 30 gives 0, reported as
            // "back".
            var startProgress = 0
            // Dragging sends nothing; the seek goes to the service only when the finger lifts.
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {}
            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                seeking = true
                startProgress = seekBar?.progress ?: 0
            }
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                seeking = false
                val progress = seekBar?.progress ?: 0
                // The bar's max is set from the duration stream, so progress is in the same unit
                // as the duration and position values.
                AudioService.sendSeekTo(progress)

                val audio = AudioService.getCurrentAudio()
                val album = AudioService.getCurrentAlbum()
                if (audio != null && album != null) {
                    TrackSdk.onEvent("function_audio",
                            "bardrag",
                            if (progress - startProgress > 0) "forward" else "back",
                            "audio_${audio.id}_${TrackParams.truncate(audio.name)}",
                            "audioalbum_${album.id}_${TrackParams.truncate(album.name)}")
                }
            }
        })
        findViewById<View>(R.id.ivList).setOnClickListener(this::onListClick)

        // Every emitted audio updates the title and cover and restarts the lyric load, clearing
        // the old lyrics first.
        audioSubscription = AudioService.getAudioSubject().subscribe {
            tvTitle.text = it.name
            ImageLoader.loadImageWithPlaceholderRes(it.image, ivPic, true, R.drawable.default_image_square)
            loadLrc(it)
        }
        albumSubscription = AudioService.getAlbumSubject().subscribe {
            tvAlbumName.text = it.name
        }
        durationSubscription = AudioService.getDurationSubject().subscribe {
            // The value is split by integer arithmetic: 125 gives minute 2 and second 5, passed in
            // that order to the lrc_time_replace format.
            val second = it % 60
            val minute = it / 60
            tvDuration.text = String.format(mActivity.getString(R.string.lrc_time_replace), minute, second)
            // The bar range follows the duration so that positions from the service map directly
            // onto progress.
            sbProgress.max = it
        }
        progressSubscription = AudioService.getPositionSubject().subscribe {
            val second = it % 60
            val minute = it / 60
            tvProgress.text = String.format(mActivity.getString(R.string.lrc_time_replace), minute, second)
            // Skipped during a drag; the label above still follows playback.
            if (!seeking) {
                sbProgress.progress = it
            }
            // The lyric view is advanced on every position update, including during a drag.
            lrcView.updateTime(it, false, false)
        }
        playModeSubscription = AudioService.getPlayModeSubject().subscribe {
            // 0: in order, 1: single loop, otherwise random
            when (it) {
                0 -> ivMode.setImageResource(R.drawable.icon_lrc_mode_list_background)
                1 -> ivMode.setImageResource(R.drawable.icon_lrc_mode_single_background)
                else -> ivMode.setImageResource(R.drawable.icon_lrc_mode_random_background)
            }
        }
        playStateSubscription = AudioService.getStateSubject().subscribe {
            // The icon is chosen from isPlaying, read inside the posted block on the UI thread,
            // rather than from the emitted value.
            ivPlay.post {
                if (AudioService.isPlaying()) {
                    ivPlay.setImageResource(R.drawable.icon_lrc_pause_background)
                } else {
                    ivPlay.setImageResource(R.drawable.icon_lrc_play_background)
                }
            }
        }

        // With no current album the id falls back to 0 and truncate receives a null name.
        TrackSdk.onEvent("player_show",
                "audioplayer_show",
                "album_${AudioService.getCurrentAlbum()?.id ?: 0}_" + TrackParams.truncate(AudioService.getCurrentAlbum()?.name),
                TrackParams.buildTrackKey(),
                TrackParams.buildPageName(),
                "",
                null)
    }

    override fun onDestroy() {
        // Every stream is disposed so that none of them updates this activity's views after it is
        // destroyed.
        super.onDestroy()
        audioSubscription?.dispose()
        albumSubscription?.dispose()
        durationSubscription?.dispose()
        progressSubscription?.dispose()
        playModeSubscription?.dispose()
        playStateSubscription?.dispose()
    }

    fun applyLrc(lrc: String) {
        // parse may return null or an empty list; both cases fall to the plain-text branch.
        var list = LrcParser().parse(lrc)
        if (list != null && !list.isEmpty()) {
            // pad with empty lines so the first and last lines can scroll to the middle
            val space = (Utility.getScreenHeight() - Utility.dp2px(204)) / 2 / Utility.dp2px(30)
            repeat(space) {
                // Leading padding is timed 0 and trailing padding Int.MAX_VALUE, so the blank
                // lines stay before and after every real line.
                list.add(0, LrcLine("00:00.00", 0, ""))
            }
            repeat(space) {
                list.add(LrcLine("99:99.99", Int.MAX_VALUE, ""))
            }
            lrcView.setLrc(list)
        } else {
            // not a timed lyric file: show the plain text line by line
            list = ArrayList()
            // Every line gets time 0 and no padding is added, so the text is shown as one untimed
            // block.
            lrc.split("\n").forEach {
                list.add(LrcLine("00:00.00", 0, it))
            }
            lrcView.setLrc(list)
        }
    }
}
