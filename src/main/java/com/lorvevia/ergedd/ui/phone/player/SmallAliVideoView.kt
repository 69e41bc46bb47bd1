/*
 * Hosts one AliPlayer inside a ConstraintLayout of fixed size and draws it onto a child
 * TextureView, with the option of routing remote URLs through an HttpProxyCacheServer. Each
 * constructor creates the player, attaches the player callbacks, then adds the texture view, whose
 * surface callbacks hand a Surface to the player once one is available. Player callbacks update
 * currentState and position and are forwarded to videoViewListener, along with cache progress.
 * play stops current playback, chooses the direct, proxied or cached-file URL, then prepares it.
 * release leaves player null, so later calls do nothing unless createPlayer and bindListeners run
 * again.
 */
package com.lorvevia.ergedd.ui.phone.player

import android.content.Context
import android.graphics.SurfaceTexture
import android.util.AttributeSet
import android.view.Surface
import android.view.TextureView
import androidx.constraintlayout.widget.ConstraintLayout
import com.aliyun.player.AliPlayer
import com.aliyun.player.AliPlayerFactory
import com.aliyun.player.IPlayer
import com.aliyun.player.bean.InfoCode
import com.aliyun.player.source.UrlSource
import com.blankj.utilcode.util.ScreenUtils
import com.danikula.videocache.CacheListener
import com.danikula.videocache.HttpProxyCacheServer
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.util.LogUtil
import com.lorvevia.ergedd.util.Utility
import java.io.File
import java.net.URI

class SmallAliVideoView : ConstraintLayout {

    private val tag = "AliVideoView"

    private var player: AliPlayer? = null

    private var surface: Surface? = null
    /**
     * Off by default; play uses the proxy only when this is set and cacheServer is non-null.
     */
    private var cacheEnabled = false
    var cacheServer: HttpProxyCacheServer? = null
    var videoViewListener: VideoViewListener? = null
    /**
     * Holds the last value from the player's state callback; isPaused and isPlaying read it.
     */
    var currentState = 0
        private set
    /**
     * Updated from CurrentPosition info events, and set to the duration on completion.
     */
    var position: Long = 0L
        private set

    /**
     * Property initializers run before this body, so the listener fields are already set.
     * createPlayer must come before bindListeners, since binding on a null player does nothing.
     */
    constructor(context: Context) : super(context) {
        // Scaling and rotation of this view pivot on its top-left corner.
        pivotX = 0f
        pivotY = 0f
        createPlayer()
        bindListeners()
        addTextureView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        pivotX = 0f
        pivotY = 0f
        createPlayer()
        bindListeners()
        addTextureView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        pivotX = 0f
        pivotY = 0f
        createPlayer()
        bindListeners()
        addTextureView()
    }

    private val surfaceListener = object : TextureView.SurfaceTextureListener {
        override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
            // Releases any Surface left from an earlier texture before wrapping the new one.
            this@SmallAliVideoView.surface?.release()
            this@SmallAliVideoView.surface = Surface(surface)
            player?.setSurface(this@SmallAliVideoView.surface)
            player?.setVideoBackgroundColor(resources.getColor(R.color.color_121212))
        }

        override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
            player?.surfaceChanged()
        }

        // Detaches the player. Returning true lets the TextureView release the SurfaceTexture
        // itself, while the wrapping Surface is kept until the next available callback or release.
        override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
            player?.setSurface(null)
            return true
        }

        override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
        }
    }

    /**
     * Stops the player before the error is reported.
     */
    private val onErrorListener = IPlayer.OnErrorListener { error ->
        player?.stop()
        videoViewListener?.onError(error)
    }
    private val onPreparedListener = IPlayer.OnPreparedListener { videoViewListener?.onPrepared() }
    private val onCompletionListener = IPlayer.OnCompletionListener {
        // Pins position to the full duration, or to 0 when there is no player, so a finished video
        // reports its end.
        position = player?.duration ?: 0
        videoViewListener?.onCompletion()
    }
    private val onInfoListener = IPlayer.OnInfoListener {
        // Only CurrentPosition events update position; every info event, these included, is still
        // forwarded to onInfo.
        if (it != null && it.code == InfoCode.CurrentPosition) {
            this@SmallAliVideoView.position = it.extraValue
            videoViewListener?.onPositionUpdate(it.extraValue)
        }
        videoViewListener?.onInfo(it)
    }
    private val loadingStatusListener = object : IPlayer.OnLoadingStatusListener {
        override fun onLoadingBegin() {
            videoViewListener?.onLoadingBegin()
        }

        override fun onLoadingEnd() {
            videoViewListener?.onLoadingEnd()
        }

        override fun onLoadingProgress(percent: Int, kbps: Float) {
        }
    }
    private val onRenderingStartListener = IPlayer.OnRenderingStartListener { videoViewListener?.onRenderingStart() }
    private val onStateChangedListener = IPlayer.OnStateChangedListener {
        currentState = it
        videoViewListener?.onStateChanged(it)
    }

    private val cacheListener = CacheListener { file, url, percentsAvailable ->
        LogUtil.logWarning(tag, "cache listener $percentsAvailable")
        videoViewListener?.onCacheProgress(file, url, percentsAvailable)
        // A full cache fires onCacheComplete after the progress callback for the same file and
        // URL.
        if (percentsAvailable == 100) videoViewListener?.onCacheComplete(file, url)
    }

    val duration: Long
        get() = player?.duration ?: 0L

    fun seekTo(position: Long) {
        player?.seekTo(position, IPlayer.SeekMode.Accurate)
    }

    fun start() {
        player?.start()
    }

    fun stopPlayback() {
        // Detaches cache callbacks before stopping, so a later play starts with no listener left
        // over from the old URL.
        ProxyCacheServerUtils.videoServer.unregisterCacheListener(cacheListener)
        player?.stop()
    }

    fun clearScreen() {
        player?.clearScreen()
    }

    /**
     * Stops playback and detaches the surface before releasing the player, then releases the
     * Surface wrapper.
     */
    fun release() {
        stopPlayback()
        player?.setSurface(null)
        player?.release()
        player = null
        surface?.release()
        surface = null
    }

    fun bindListeners() {
        player?.setOnErrorListener(onErrorListener)
        player?.setOnPreparedListener(onPreparedListener)
        player?.setOnCompletionListener(onCompletionListener)
        player?.setOnInfoListener(onInfoListener)
        player?.setOnLoadingStatusListener(loadingStatusListener)
        player?.setOnRenderingStartListener(onRenderingStartListener)
        player?.setOnStateChangedListener(onStateChangedListener)
    }

    fun createPlayer() {
        player = AliPlayerFactory.createAliPlayer(context.applicationContext)
        // With autoplay on, playback begins once prepare completes, so play needs no start call.
        player?.setAutoPlay(true)
        player?.setMaxAccurateSeekDelta(1000)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Ignores the parent's specs: the width is always the screen width and the height is 203
        // dp in pixels, both EXACTLY.
        val width = ScreenUtils.getScreenWidth()
        val height = Utility.dp2px(203)
        super.onMeasure(
            MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
        )
    }

    fun addTextureView() {
        val textureView = TextureView(context)
        textureView.surfaceTextureListener = surfaceListener
        val lp = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        addView(textureView, lp)
    }

    // Player states: 4 is paused, 3 is started
    val isPaused get() = currentState == 4
    val isPlaying get() = currentState == 3

    fun setAutoPlay(value: Boolean) {
        player?.setAutoPlay(value)
    }

    fun setCacheEnable(value: Boolean) {
        // Turning caching off also detaches the cache listener, so cache callbacks stop.
        if (!value) ProxyCacheServerUtils.videoServer.unregisterCacheListener(cacheListener)
        cacheEnabled = value
    }

    fun setSpeed(speed: Float) {
        player?.setSpeed(speed)
    }

    fun pause() {
        player?.pause()
    }

    private val filePrefix = "file://"
    private val localUrlPrefix = "http://127.0.0.1"
    private val downloadSuffix = ".download"

    fun play(url: String) {
        LogUtil.logWarning(tag, "play url :$url")
        stopPlayback()
        var finalUrl = url
        val cacheProxy = cacheServer
        if (cacheEnabled && cacheProxy != null && !url.startsWith(filePrefix) && !url.startsWith(
                localUrlPrefix
            )
        ) {
            cacheProxy.registerCacheListener(cacheListener, url)
            finalUrl = cacheProxy.getProxyUrl(url)
        }

        if (!finalUrl.equals(url) && finalUrl.startsWith(filePrefix)
            && !finalUrl.endsWith(downloadSuffix)
        ) {
            // URI must be an absolute file URI here, or the File constructor throws.
            val file = File(URI(finalUrl))
            videoViewListener?.onCacheProgress(file, url, 100)
            videoViewListener?.onCacheComplete(file, url)
        }
        LogUtil.logWarning(tag, "play final url :$finalUrl")
        val urlSource = UrlSource()
        urlSource.setUri(finalUrl)
        player?.setDataSource(urlSource)
        // Playback starts after preparation only while autoplay is on; setAutoPlay(false) leaves
        // starting to start().
        player?.prepare()
    }
}
