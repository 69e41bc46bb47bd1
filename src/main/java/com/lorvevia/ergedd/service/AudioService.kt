/*
 * Runs audio playback as a started Android service that drives an AliPlayer from intent actions
 * and shares playback state through its companion object. Callers use the companion's send*
 * methods, which build an explicit intent with an action string and start this service, and
 * onStartCommand passes each action to pause, resume, next, previous, seek, stop or play. Index,
 * current audio, playlist, album, position, state, duration and mode live in companion fields
 * shared across the process, and each is mirrored by a BehaviorSubject that its update* method
 * pushes to. Player callbacks feed state, position and duration back through those update methods,
 * and completion or errors move on through playNext. Before a track changes or stops,
 * reportPlayback sends the StudyTimer's elapsed time to tracking and to the server or local
 * preferences.
 */
package com.lorvevia.ergedd.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import android.os.PowerManager
import android.view.View
import com.aliyun.player.AliPlayer
import com.aliyun.player.AliPlayerFactory
import com.aliyun.player.bean.InfoCode
import com.aliyun.player.source.UrlSource
import com.lorvevia.ergedd.AppContext
import com.lorvevia.ergedd.Preferences
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.api.ApiErrorMessage
import com.lorvevia.ergedd.api.BaseApiListener
import com.lorvevia.ergedd.data.Album
import com.lorvevia.ergedd.data.Audio
import com.lorvevia.ergedd.data.TimeReportResp
import com.lorvevia.ergedd.data.User
import com.lorvevia.ergedd.helper.MediaNotificationHelper
import com.lorvevia.ergedd.track.TrackParams
import com.lorvevia.ergedd.ui.phone.player.StudyTimer
import com.lorvevia.ergedd.util.AudioPlaybackHelper
import com.lorvevia.ergedd.util.FormatUtils
import com.lorvevia.ergedd.util.LogUtil
import com.lorvevia.ergedd.util.ToastUtil
import com.lorvevia.ergedd.util.Utility
import com.lorvevia.ergedd.view.MessageDialog
import com.lorvevia.track.TrackSdk
import com.dalnotra.attribution.AttributionSdk
import com.brironix.ergedd.api.Api
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject

/**
 * Keeps only the player, helpers, timer and error counter per instance; the index, playlist,
 * audio, album and mode it plays from are read from the companion.
 */
class AudioService : Service() {
    private var player: AliPlayer? = null
    private var notificationHelper: MediaNotificationHelper? = null

    /**
     * Counts consecutive failures, either an empty URL or a player error; each failure skips ahead
     * while the count is at most 5, and onPrepared resets it to 0, so a sixth failure in a row
     * stops skipping until a track prepares.
     */
    private var errorCount = 0
    /**
     * Set in onCreate and disposed in onDestroy, so the notification stops following mode changes
     * once the service is gone.
     */
    private var stateSubscription: Disposable? = null

    /**
     * Started when a track is prepared or resumed and paused on pause; reportPlayback reads its
     * elapsed time and resets it.
     */
    private val playTimer: StudyTimer = StudyTimer()
    /**
     * Requests audio focus on play or resume and abandons it on pause or stop; focus changes come
     * back through mediaCallback.
     */
    private var mediaSessionHelper: AudioPlaybackHelper? = null

    /**
     * 播放控制
     */
    companion object PlaybackController {
        const val TAG = "AudioService"

        // 播放索引，音频，播放列表，专辑，播放位置，播放状态，总时长，播放模式
        private var index = 0

        /**
         * Set in this service by playCurrentAudio from playlist[index].
         */
        private var audio: Audio? = null

        private var album: Album? = null

        /**
         * Seconds, derived from the player's millisecond position in the info listener.
         */
        private var position = 0

        /**
         * Raw state code passed in by the player's state listener; isPlaying and isPaused compare
         * against it.
         */
        private var playerState = 0

        /**
         * Seconds, derived from player.duration when a track is prepared.
         */
        private var duration = 0

        /**
         * 播放模式：0顺序，1单曲循环，其他随机
         */
        private var playMode = 0

        /**
         * Starts with index 0, so a new subscriber gets 0 before any track has played.
         */
        private var indexSubject = BehaviorSubject.createDefault(index)

        /**
         * Has no default value, so subscribers get nothing until the first non-null audio with a
         * new id is set.
         */
        private var audioSubject = BehaviorSubject.create<Audio>()

        /**
         * One shared list instance whose contents updatePlaylist replaces in place, so a reference
         * from getPlaylist or playlistSubject keeps seeing the current tracks.
         */
        private var playlist = ArrayList<Audio>()

        private var playlistSubject = BehaviorSubject.create<ArrayList<Audio>>()

        private var albumSubject = BehaviorSubject.create<Album>()

        private var positionSubject = BehaviorSubject.createDefault(0)

        private var stateSubject = BehaviorSubject.createDefault(playerState)

        private var durationSubject = BehaviorSubject.createDefault(duration)

        private var playModeSubject = BehaviorSubject.createDefault(playMode)

        /**
         * 当前播放的专辑
         */
        fun getCurrentAlbum(): Album? {
            return album
        }

        /**
         * 获取专辑observable，当专辑改变获取新的专辑
         */
        fun getAlbumSubject(): BehaviorSubject<Album> {
            return albumSubject
        }

        /**
         * 当前播放列表
         */
        fun getPlaylist(): ArrayList<Audio> {
            return playlist
        }

        /**
         * 获取播放列表变化的observable，如果改变播放列表，获取新的列表
         */
        fun getPlaylistSubject(): BehaviorSubject<ArrayList<Audio>> {
            return playlistSubject
        }

        /**
         * 当前播放的音频
         */
        fun getCurrentAudio(): Audio? {
            return audio
        }

        /**
         * 获取音频变化的observable，当音频改变获取新的音频
         */
        fun getAudioSubject(): BehaviorSubject<Audio> {
            return audioSubject
        }

        /**
         * 当前播放索引
         */
        fun getCurrentIndex(): Int {
            return index
        }

        /**
         * 获取播放索引变化的observable，当播放下一首或者上一首时改变
         */
        fun getIndexSubject(): BehaviorSubject<Int> {
            return indexSubject
        }

        /**
         * 获取播放位置变化
         */
        fun getPositionSubject(): BehaviorSubject<Int> {
            return positionSubject
        }

        /**
         * 获取播放器状态
         */
        fun getPlayerState(): Int {
            return playerState
        }


        /**
         * 播放器状态改变
         */
        fun getStateSubject(): BehaviorSubject<Int> {
            return stateSubject
        }


        /**
         * 总时长
         */
        fun getDuration(): Int {
            return duration
        }

        /**
         * 总时长改变
         */
        fun getDurationSubject(): BehaviorSubject<Int> {
            return durationSubject
        }


        /**
         * 播放模式
         */
        fun getPlayMode(): Int {
            return playMode
        }

        /**
         * 获取播放模式
         */
        fun getPlayModeSubject(): BehaviorSubject<Int> {
            return playModeSubject
        }

        /**
         * Emits only for a non-null album whose id differs from the stored one, but always stores
         * the argument; for example id 1 emits, a second id 1 only stores, null clears without
         * emitting, and id 1 then emits again.
         */
        fun updateAlbum(album: Album?) {
            album?.let {
                val current = this.album
                if (current == null || it.id != current.id) {
                    albumSubject.onNext(it)
                }
            }

            this.album = album
        }

        /**
         * Always emits, even when the new contents match the old, and the emitted value is the
         * shared list itself, not a copy.
         */
        fun updatePlaylist(playlist: ArrayList<Audio>) {
            this.playlist.clear()
            this.playlist.addAll(playlist)
            playlistSubject.onNext(this.playlist)
        }

        /**
         * Same rule as updateAlbum: emits only when a non-null audio has a new id, and always
         * stores the argument, including null.
         */
        fun updateAudio(audio: Audio?) {
            audio?.let {
                val current = this.audio
                if (current == null || it.id != current.id) {
                    audioSubject.onNext(it)
                }
            }

            this.audio = audio
        }

        /**
         * This and the following update methods store every value but emit only when it differs
         * from the stored one, so repeated values reach no subscriber twice.
         */
        fun updateIndex(index: Int) {
            if (index != this.index) {
                indexSubject.onNext(index)
            }
            this.index = index
        }

        fun updatePosition(position: Int) {
            if (position != this.position) {
                positionSubject.onNext(position)
            }
            this.position = position
        }

        fun updateState(state: Int) {
            if (state != this.playerState) {
                stateSubject.onNext(state)
            }
            this.playerState = state
        }

        fun updateDuration(duration: Int) {
            if (duration != this.duration) {
                durationSubject.onNext(duration)
            }
            this.duration = duration
        }

        fun updatePlayMode(mode: Int) {
            if (mode != playMode) {
                playModeSubject.onNext(mode)
            }
            playMode = mode
        }

        // 播放器状态 4 为暂停
        fun isPaused(): Boolean {
            return playerState == 4
        }

        // 播放器状态 3 为播放中
        fun isPlaying(): Boolean {
            return playerState == 3
        }

        /**
         * Each send* method builds an explicit intent; starting the service also creates it when
         * it is not running, so onCreate runs before the action is handled.
         */
        fun sendPause() {
            val intent = createIntent("ACTION_PAUSE")
            startServiceSafely(intent)
        }

        fun sendResume() {
            val intent = createIntent("ACTION_RESUME")
            startServiceSafely(intent)
        }

        fun sendPrevious() {
            val intent = createIntent("ACTION_PREV")
            startServiceSafely(intent)
        }

        fun sendPlay() {
            val intent = createIntent("ACTION_PLAY")
            startServiceSafely(intent)
        }

        fun sendNext() {
            val intent = createIntent("ACTION_NEXT")
            startServiceSafely(intent)
        }

        /**
         * Cycles 0, 1, 2, 0; from 2 it sets 3 and then 0, so playModeSubject emits both values in
         * turn.
         */
        fun togglePlayMode() {
            updatePlayMode(playMode + 1)
            if (playMode > 2) {
                updatePlayMode(0)
            }
        }

        fun stopService() {
            startServiceSafely(createIntent("ACTION_STOP"))
        }

        /**
         * The value is in seconds; seekTo multiplies it by 1000, so 90 becomes a seek to 90000 ms.
         */
        fun sendSeekTo(value: Int) {
            val intent: Intent = createIntent("ACTION_SEEK_TO")
            intent.putExtra("seekTo", value)
            startServiceSafely(intent)
        }

        private fun createIntent(action: String): Intent {
            val intent = Intent(AppContext.getApplication(), AudioService::class.java)
            intent.action = action
            return intent
        }

        /**
         * Any exception from startService, such as the IllegalStateException Android throws when
         * background service starts aren't allowed, is printed and the action is dropped.
         */
        private fun startServiceSafely(intent: Intent) {
            try {
                AppContext.getApplication().startService(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * The lock releaseWakeLock looks at; it is released only if it is held.
         */
        private var wakeLock: PowerManager.WakeLock? = null

        /**
         * Failures from getSystemService or newWakeLock are printed and ignored, so service
         * creation goes on.
         */
        fun acquireWakeLock() {
            try {
                val pm = AppContext.getApplication().getSystemService(Context.POWER_SERVICE) as PowerManager
                wakeLock = pm.newWakeLock(
                    PowerManager.FULL_WAKE_LOCK or PowerManager.ACQUIRE_CAUSES_WAKEUP,
                    "audioplay"
                )

                val wl: PowerManager.WakeLock =
                    pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyWakelockTag")
                wl.acquire()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    /**
     * Helpers are built before initPlayer and the subscription is added last, so every object the
     * notification and player callbacks use already exists.
     */
    override fun onCreate() {
        super.onCreate()
        LogUtil.logWarning(TAG, "onCreate")

        notificationHelper = MediaNotificationHelper.getInstance()

        mediaSessionHelper = AudioPlaybackHelper(this)

        acquireWakeLock()
        initPlayer()

        // Because playModeSubject replays its current value, subscribing right away shows a
        // notification for the current audio in the not-playing form.
        stateSubscription = playModeSubject.subscribe {
            MediaNotificationHelper.getInstance().showNotification(
                this@AudioService, getCurrentAudio(), null, false, it
            )
        }
    }

    /**
     * Works only as a started service; binding is not supported and returns null.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    /**
     * stop() runs before the notification helper is released, because stop reports playback and
     * shows a notification through that helper.
     */
    override fun onDestroy() {
        super.onDestroy()
        LogUtil.logWarning(TAG, "onDestroy")
        releaseWakeLock()
        stop()
        notificationHelper?.release()

        stateSubscription?.dispose()
    }

    /**
     * A null intent or null action is ignored, as are unknown actions; START_STICKY asks the
     * system to recreate the service after it is killed.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent != null) {
            val action = intent.action
            if (action != null) {
                LogUtil.logWarning(TAG, "action:$action")
                when (action) {
                    "ACTION_STOP" -> {
                        stop()
                    }
                    "ACTION_PAUSE" -> {
                        pause()
                    }
                    "ACTION_PREV" -> {
                        playPrevious()
                    }
                    "ACTION_NEXT" -> {
                        playNext()
                    }
                    "ACTION_RESUME" -> {
                        resume()
                    }
                    "ACTION_UPDATE_MODE" -> {
                        PlaybackController.togglePlayMode()
                    }
                    "ACTION_SEEK_TO" -> {
                        // seekTo reads the seekTo extra from this intent.
                        intent?.let {
                            seekTo(it)
                        }
                    }
                    "ACTION_EXIT" -> {
                        // Stops first so listening time is reported and the notification is
                        // updated, then drops the foreground state and removes the notification.
                        stop()
                        notificationHelper?.setPendingStop(true)
                        notificationHelper?.release()
                        stopForeground(true)
                    }
                    "ACTION_PLAY" -> {
                        play()
                    }
                }
            }
        }
        return START_STICKY
    }

    private fun seekTo(intent: Intent) {
        // A missing extra defaults to 0, which seeks to the start of the track.
        player?.seekTo(intent.getIntExtra("seekTo", 0) * 1000L)
    }

    private fun pause() {
        LogUtil.logWarning(TAG, "pause")
        // Acts only when the state reads as playing, so a repeated pause does nothing.
        if (PlaybackController.isPlaying()) {
            player?.pause()
            MediaNotificationHelper.getInstance().showNotification(this, audio, null, false, playMode)
            playTimer.pause()

            mediaSessionHelper?.abandonAudioFocus()
        }
    }

    /**
     * From paused it restarts the player in place; in any other state with an audio set it reloads
     * the current track from its start through playCurrentAudio, and an empty playlist does
     * nothing.
     */
    private fun resume() {
        LogUtil.logWarning(TAG, "resume")
        if (playlist.isEmpty()) {
            return
        }
        if (PlaybackController.isPaused()) {
            player?.start()
            MediaNotificationHelper.getInstance().showNotification(this, audio, null, true, playMode)
            playTimer.start()

            mediaSessionHelper?.requestAudioFocus(mediaCallback)
        } else {
            if (audio != null) {
                playCurrentAudio()
            }
        }
    }

    /**
     * reportPlayback runs first, while the timer and current audio still describe the track being
     * stopped.
     */
    private fun stop() {
        LogUtil.logWarning(TAG, "stop")
        reportPlayback()
        player?.stop()
        mediaSessionHelper?.abandonAudioFocus()
        notificationHelper!!.showNotification(this, audio, null, false, playMode)
    }

    /**
     * Unlike stop it reports nothing and leaves the notification alone; it is used before a new
     * source is loaded.
     */
    private fun stopPlayback() {
        mediaSessionHelper?.abandonAudioFocus()
        player?.stop()
    }

    private fun play() {
        LogUtil.logWarning(TAG, "play")
        playCurrentAudio()
    }

    /**
     * Mode 0 steps forward, mode 1 repeats the same index and any other mode picks a random index
     * from 0 to size minus 1, which may be the same track.
     */
    private fun playNext() {
        LogUtil.logWarning(TAG, "next")
        reportPlayback()
        if (playlist.isEmpty()) {
            return
        }
        var nextIndex = when (playMode) {
            0 -> {
                index + 1
            }
            1 -> {
                index
            }
            else -> {
                (Math.random() * playlist.size).toInt()
            }
        }
        PlaybackController.updateIndex(nextIndex)
        // Wraps forward: with 3 tracks at index 2, mode 0 sets 3 and then 0, so index subscribers
        // see 3 before 0.
        if (index >= playlist.size) {
            PlaybackController.updateIndex(0)
        }
        playCurrentAudio()
    }

    /**
     * Mode 0 steps back, mode 1 keeps the index and other modes pick at random; the check below
     * moves any unchanged index back by one.
     */
    private fun playPrevious() {
        LogUtil.logWarning(TAG, "pre")
        reportPlayback()
        if (playlist.isEmpty()) {
            return
        }
        var nextIndex = when (playMode) {
            0 -> {
                index - 1
            }
            1 -> {
                index
            }
            else -> {
                (Math.random() * playlist.size).toInt()
            }
        }
        // Mode 1 always lands here, and random mode sometimes does, so previous still moves: 3
        // tracks at index 0 gives -1, which wraps to 2.
        if (nextIndex == index) {
            nextIndex -= 1
        }
        PlaybackController.updateIndex(nextIndex)
        if (index < 0) {
            PlaybackController.updateIndex(playlist.size - 1)
        }
        playCurrentAudio()
    }


    /**
     * Stops the current playback before any check, so a gated or invalid index leaves nothing
     * playing.
     */
    fun playCurrentAudio() {
        LogUtil.logWarning(TAG, "playCurrentAudio")
        stopPlayback()
        if (playlist.isEmpty()) {
            return
        }
        if (index >= playlist.size || index < 0) {
            return
        }
        // The notification shows as playing before the membership check below, which may still
        // stop the track from loading.
        PlaybackController.updateAudio(playlist[index])
        notificationHelper!!.showNotification(this, audio, null, true, playMode)

        // With free_view_count 3 a non-VIP user plays indices 0 to 2; index 3 and later need the
        // album to be purchased, or else a toast shows when there is no foreground activity and a
        // purchase dialog otherwise, and nothing plays.
        if (index >= album?.free_view_count ?: 0 && !User.isVip()) {
            album!!.let {
                if (!Utility.isAlbumPurchased(it.id)) {
                    if (com.blankj.utilcode.util.ActivityUtils.getTopActivity() == null) {
                        ToastUtil.showCenterToast("需会员播放")
                        return
                    }
                    showAlertDialog(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            openPurchaseDialog(audio)
                        }

                    }, object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            TrackSdk.onEvent("buy", "buypage_click", "cancel",
                                buildAudioTrackId(audio), buildAlbumTrackId(audio))
                        }
                    })
                    TrackSdk.onEvent("buy", "buypage_show", "audio",
                        buildAudioTrackId(audio), buildAlbumTrackId(audio))
                    return
                }
            }
        }
        var path: String? = null
        audio?.run {
            path = url
        }
        // An empty URL counts as an error and skips through playNext; since playNext calls back
        // into this method, the limit of 5 bounds how many empty tracks in a row are skipped.
        if (path.isNullOrEmpty()) {
            errorCount++
            if (errorCount <= 5) {
                playNext()
            }
            return

        }
        // With auto-play on, the player starts once prepare completes, and the prepared listener
        // then starts the timer and sets the duration.
        val source = UrlSource()
        source.uri = audio!!.url
        player!!.setDataSource(source)
        player!!.prepare()
        mediaSessionHelper?.requestAudioFocus(mediaCallback)
    }

    /**
     * Opens the purchase page from the top activity with the album id, or an empty string when
     * there is no album, and then records the click.
     */
    private fun openPurchaseDialog(audio: Audio?) {
        val audioTrackId = buildAudioTrackId(audio)
        val albumTrackId = buildAlbumTrackId(audio)
        Utility.openPurchasePage(com.blankj.utilcode.util.ActivityUtils.getTopActivity(), album?.id?.toString() ?: "", "audio",
            audioTrackId, albumTrackId)
        TrackSdk.onEvent("buy", "buypage_click", "click",
            audioTrackId, albumTrackId)
    }

    /**
     * Built from the current album field, for example "audioalbum_12_<name>", with the name passed
     * through FormatUtils.truncate with 20.
     */
    private fun buildAlbumTrackId(audio: Audio?): String {
        return String.format(
            "audioalbum_%s_%s",
            album?.id ?: "",
            FormatUtils.truncate(album?.name ?: "", 20)
        )
    }

    /**
     * Built from the given audio, for example "audio_7_<name>", with an empty id and name when the
     * audio is null.
     */
    private fun buildAudioTrackId(audio: Audio?): String {
        return String.format(
            "audio_%s_%s",
            audio?.id ?: "",
            FormatUtils.truncate(audio?.name ?: "", 20)
        )
    }

    /**
     * Shown on the top activity; a touch outside cancels it, and each button runs the listener
     * passed in.
     */
    private fun showAlertDialog(okListener: View.OnClickListener,
                                cancelListener: View.OnClickListener) {
        val dialog: MessageDialog = MessageDialog.Builder()
            .setTitle("会员")
            .setMessage("该音频需会员播放，是否去购买会员？")
            .setOkMessage("去购买")
            .setCancelMessage("否")
            .setLayoutId(R.layout.dialog_content)
            .setTouchCancelOutside(true)
            .setOkListener(okListener)
            .setCancelListener(cancelListener)
            .create(com.blankj.utilcode.util.ActivityUtils.getTopActivity())
        dialog.show()
    }

    private fun initPlayer() {
        initPlayerListeners()
    }

    private val mediaCallback = MediaCallback()

    /**
     * Audio focus callbacks check the state first, so requests that don't match it change nothing;
     * onStopRequested goes through stop and so also reports playback.
     */
    inner class MediaCallback : AudioPlaybackHelper.AudioPlaybackListener {
        override fun onPauseRequested() {
            if (PlaybackController.isPlaying()) {
                pause()
            }
        }

        override fun onResumeRequested() {
            if (PlaybackController.isPaused()) {
                resume()
            }
        }

        override fun onStopRequested() {
            stop()
        }

    }

    /**
     * Creates one player per service instance, with auto-play on so prepare starts playback.
     */
    private fun initPlayerListeners() {
        player = AliPlayerFactory.createAliPlayer(applicationContext)
        player?.setAutoPlay(true)
        player?.setOnStateChangedListener {
            PlaybackController.updateState(it)
        }

        // Player errors share errorCount with empty URLs, so the two together count toward the
        // limit of 5.
        player?.setOnErrorListener {
            errorCount++
            if (errorCount <= 5) {
                playNext()
            }
        }
        // Completion moves on through playNext, so the play mode decides whether the track
        // repeats, advances or jumps at random.
        player?.setOnCompletionListener {
            playNext()
        }

        player?.setOnInfoListener {
            // Position arrives in milliseconds and is stored in seconds: an extraValue of 65400
            // becomes 65.
            if (it?.code == InfoCode.CurrentPosition) {
                PlaybackController.updatePosition((it.extraValue / 1000).toInt())
            }
        }

        player?.setOnPreparedListener {
            AttributionSdk.getAttributionManger().trackOnce("play_callback")
            playTimer.start()
            // A successful prepare clears the failure streak, so later errors get five new skips.
            errorCount = 0
            PlaybackController.updateDuration(((player?.duration ?: 0L) / 1000).toInt())
        }
    }

    /**
     * Checking isHeld first matters, because releasing an unheld reference-counted wake lock
     * throws.
     */
    private fun releaseWakeLock() {
        wakeLock?.run {
            if (this.isHeld) {
                this.release()
            }
        }
    }

    /**
     * Pauses the timer so the elapsed time stays fixed while it is read.
     */
    private fun reportPlayback() {
        if (playTimer.isRunning()) {
            playTimer.pause()
        }

        audio?.run {
            // 埋点上报
            val playedSeconds: Long = playTimer.getElapsedTime() / 1000
            // Under one second rounds to 0 and skips reporting; since run is inline, this return
            // leaves reportPlayback itself, so the reset below does not run in that case.
            if (playedSeconds == 0L) {
                return
            }
            val playSource = TrackParams.buildTrackKey()
            val activityTag = TrackParams.buildPageName()

            val map = HashMap<String, String>()
            // total_time is the duration in seconds and list_pos is 1-based, so index 0 is sent as
            // "1".
            map["total_time"] = PlaybackController.duration.toString()
            map["list_pos"] = (PlaybackController.index + 1).toString()
            TrackSdk.onEvent(
                "duration",
                "audioplaydur",
                "album_" + PlaybackController.album?.id + "_" + TrackParams.formatName(PlaybackController.album?.name),
                playSource,
                activityTag,
                "audio_" + this.id + "_" + TrackParams.formatName(this.name),
                playedSeconds.toString(),
                map
            )

            reportPlayTime(playedSeconds)
        }
        playTimer.reset()
    }

    /**
     * A logged-in user's seconds are posted to the server with the current audio's id; otherwise
     * the same seconds, for example 95, are added to both today's and the total study duration in
     * preferences.
     */
    private fun reportPlayTime(playedSeconds: Long) {
        if (Utility.isLogin()) {
            val api = Api.getUserService()
            api.postPlayReport("2", "" + playedSeconds, null, "" + audio?.id)
                .enqueue(TimeReportListener())
        } else {
            val preferences = Preferences.getInstance(this)
            preferences.addTodayStudyDuration(playedSeconds)
            preferences.addTotalStudyDuration(playedSeconds)
        }
    }

    /**
     * Copies the study-hour texts from a successful response into the current user; failures are
     * ignored, so the local user text simply stays as it was.
     */
    class TimeReportListener : BaseApiListener<TimeReportResp>() {
        override fun onApiSuccess(resp: TimeReportResp) {
            updateTimeReport(resp)
        }

        override fun onApiFailure(error: ApiErrorMessage) {
            // 忽略错误
        }

        private fun updateTimeReport(resp: TimeReportResp) {
            User.getCurrent().today_study_hours_text = resp.today_study_hours_text
            User.getCurrent().study_hours_text = resp.study_hours_text
        }
    }
}
