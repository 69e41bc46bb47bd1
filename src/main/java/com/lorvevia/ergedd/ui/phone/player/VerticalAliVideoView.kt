/*
 * Shows an AliPlayer video in a layout that fills the screen width at a fixed 720:1280 ratio,
 * drawing through a TextureView child whose surface is handed to the player when it becomes
 * available and detached when it is destroyed. Player callbacks update currentState and position,
 * then are forwarded to videoViewListener. play() stops the current video and can route the url
 * through cacheServer, reporting an already complete cache file at once. It then sets the source
 * and prepares, and autoplay is on from creation. release() sets player to null, so every player
 * call made afterwards does nothing.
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
import com.aliyun.player.bean.InfoBean
import com.aliyun.player.bean.InfoCode
import com.aliyun.player.source.UrlSource
import com.blankj.utilcode.util.ScreenUtils
import com.danikula.videocache.CacheListener
import com.danikula.videocache.HttpProxyCacheServer
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.util.LogUtil
import java.io.File
import java.net.URI

class VerticalAliVideoView : ConstraintLayout {
    private val TAG = "AliVideoView"
    // Urls with these prefixes are already local and are not routed through the cache server
    private val fileCachePrefix = "file://"
    private val localServerPrefix = "http://127.0.0.1"
    // Suffix of a cache file that is not fully downloaded yet
    private val downloadSuffix = ".download"
    private var player: AliPlayer? = null
    var videoViewListener: VideoViewListener? = null
    private var surface: Surface? = null
    private var cacheEnabled = false
    /**
     * Last state reported by the player's state listener; isPlaying compares it with 3 and
     * isCompleted with 4.
     */
    var currentState = 0
        private set
    /**
     * Zero means no seek; it is applied and reset to zero when the player reports it is prepared.
     */
    private var pendingSeekPosition = 0L
    /**
     * Updated from CurrentPosition info events and set to the duration on completion.
     */
    var position = 0L
        private set
    /**
     * When null, play() uses the url directly even with caching enabled.
     */
    var cacheServer: HttpProxyCacheServer? = null
    
    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        init()
    }

    /**
     * The player must exist before bindListeners, because listeners are attached through safe
     * calls and would be skipped silently on null. The surface reaches the player later, in
     * onSurfaceTextureAvailable.
     */
    private fun init() {
        pivotX = 0f
        pivotY = 0f
        createPlayer()
        bindListeners()
        createTextureView()
    }

    /**
     * Returns 0 before the player exists or after release().
     */
    fun getDuration(): Long {
        return player?.duration ?: 0
    }

    fun start() {
        player?.start()
    }

    fun stop() {
        // Unregistering stops cache progress for the previous url from reaching videoViewListener.
        ProxyCacheServerUtils.videoServer.unregisterCacheListener(cacheListener)
        player?.stop()
    }

    fun clearScreen() {
        player?.clearScreen()
    }

    fun release() {
        stop()
        // The surface is detached before the player is released.
        player?.setSurface(null)
        player?.release()
        player = null
        surface = null
    }

    private fun bindListeners() {
        player?.setOnErrorListener(errorListener)
        player?.setOnPreparedListener(preparedListener)
        player?.setOnCompletionListener(completionListener)
        player?.setOnInfoListener(infoListener)
        player?.setOnLoadingStatusListener(loadingStatusListener)
        player?.setOnRenderingStartListener(renderingStartListener)
        player?.setOnStateChangedListener(stateChangedListener)
    }

    private fun createPlayer() {
        player = AliPlayerFactory.createAliPlayer(context.applicationContext)
        player?.setAutoPlay(true)
    }

    // Always fills the screen width with a fixed 720:1280 aspect ratio
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The parent's measure specs are ignored. For example, a 1080 wide screen gives a height
        // of 1080*1280/720 = 1920. Multiplying before dividing keeps integer truncation to the
        // last step.
        val screenWidth = ScreenUtils.getScreenWidth()
        val ratioWidth=720
        val ratioHeight=1280
        val width = screenWidth
        val height = width*ratioHeight/ratioWidth
        super.onMeasure(
            MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
        )
    }

    private fun createTextureView() {
        val textureView = TextureView(context)
        textureView.surfaceTextureListener = surfaceTextureListener
        val params = LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            ConstraintLayout.LayoutParams.MATCH_PARENT
        )
        addView(textureView, params)
    }

    private val surfaceTextureListener = object : TextureView.SurfaceTextureListener {
        override fun onSurfaceTextureAvailable(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
            // Each new SurfaceTexture gets a fresh Surface, which is passed to the player.
            surface = Surface(surfaceTexture)
            player?.setSurface(surface)
            player?.setVideoBackgroundColor(resources.getColor(R.color.white))
        }

        override fun onSurfaceTextureSizeChanged(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
            player?.surfaceChanged()
        }

        override fun onSurfaceTextureDestroyed(surfaceTexture: SurfaceTexture): Boolean {
            // Returning true lets the TextureView release the SurfaceTexture itself. The Surface
            // wrapper is released here only after the player no longer uses it.
            player?.setSurface(null)
            surface?.release()
            surface = null
            return true
        }

        override fun onSurfaceTextureUpdated(surfaceTexture: SurfaceTexture) {

        }
    }

    val isCompleted: Boolean
        get() = currentState == 4

    val isPlaying: Boolean
        get() = currentState == 3

    fun setAutoPlay(autoPlay: Boolean) {
        player?.setAutoPlay(autoPlay)
    }

    fun setCacheEnable(cacheEnable: Boolean) {
        // Disabling takes effect at once, while enabling only affects the next play() call.
        if (!cacheEnable) {
            ProxyCacheServerUtils.videoServer.unregisterCacheListener(cacheListener)
        }
        cacheEnabled = cacheEnable
    }

    fun pause() {
        player?.pause()
    }

    private val errorListener: IPlayer.OnErrorListener = IPlayer.OnErrorListener { errorInfo ->
        player?.stop()
        videoViewListener?.onError(errorInfo)
    }
    private val preparedListener: IPlayer.OnPreparedListener = IPlayer.OnPreparedListener {
        // A deferred seek runs once the media is ready and is then cleared, so the next source
        // starts from its beginning.
        if (pendingSeekPosition != 0L) player?.seekTo(pendingSeekPosition)
        pendingSeekPosition = 0
        videoViewListener?.onPrepared()
    }
    private val completionListener = IPlayer.OnCompletionListener {
        // Pins position to the end, since the last CurrentPosition event may come before it.
        position = player?.duration ?: 0
        videoViewListener?.onCompletion()
    }
    private val infoListener = IPlayer.OnInfoListener { infoBean: InfoBean? ->
        if (infoBean != null) {
            if (infoBean.code == InfoCode.CurrentPosition) {
                position = infoBean.extraValue
                videoViewListener?.onPositionUpdate(position)
            }
        }
        // Every info event is forwarded, including null ones and position updates.
        videoViewListener?.onInfo(infoBean)
    }
    
    private val loadingStatusListener = object : IPlayer.OnLoadingStatusListener {
        override fun onLoadingBegin() {
            videoViewListener?.onLoadingBegin()
        }
        override fun onLoadingProgress(progress: Int, kbps: Float) {
        }
        override fun onLoadingEnd() {
            videoViewListener?.onLoadingEnd()
        }
    }
    private val renderingStartListener = IPlayer.OnRenderingStartListener { videoViewListener?.onRenderingStart() }
    private val stateChangedListener = IPlayer.OnStateChangedListener {
        currentState = it
        videoViewListener?.onStateChanged(currentState)
    }

    fun play(url: String) {
        LogUtil.logWarning(TAG, "play url :$url")
        stop()
        val videoServiceUrl: String = url
        var proxyUrl = videoServiceUrl
        var cacheServer = this.cacheServer
        val enableCache = cacheEnabled && cacheServer != null && !proxyUrl.startsWith(fileCachePrefix) && !proxyUrl.startsWith(localServerPrefix)
        if (enableCache) {
            cacheServer!!.registerCacheListener(cacheListener, url)
            proxyUrl = cacheServer.getProxyUrl(videoServiceUrl)
            if (proxyUrl != videoServiceUrl && proxyUrl.startsWith(fileCachePrefix) && !proxyUrl.endsWith(downloadSuffix)) {
                val cacheFile: File = File(URI(proxyUrl))
                videoViewListener?.onCacheProgress(cacheFile, url, 100)
                videoViewListener?.onCacheComplete(cacheFile, url)
            }
        }
        LogUtil.logWarning(TAG, "play final url :$proxyUrl")
        val urlSource = UrlSource()
        urlSource.setUri(proxyUrl)
        player?.setDataSource(urlSource)
        player?.prepare()
    }

    private val cacheListener = CacheListener { file, url, percentsAvailable ->
        LogUtil.logWarning(TAG, "cache listener $percentsAvailable")
        videoViewListener?.onCacheProgress(file, url, percentsAvailable)
        // Completion is reported only when progress reaches exactly 100.
        if (percentsAvailable == 100) {
            videoViewListener?.onCacheComplete(file, url)
        }
    }
}
