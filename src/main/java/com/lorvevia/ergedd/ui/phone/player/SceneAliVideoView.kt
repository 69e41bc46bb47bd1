/*
 * Wraps a player created by AliPlayerFactory in a ConstraintLayout that holds a full-size
 * TextureView for video output and an overlay container resized to the video's aspect ratio. Each
 * constructor sets the pivot to the top-left corner, then creates the player, attaches the
 * listener objects, and adds the views, in that order, because bindListeners does nothing until
 * the player exists. play() can route a remote URL through an HTTP proxy cache before preparing
 * it. Player callbacks update currentState and position and are forwarded to videoViewListener.
 */
package com.lorvevia.ergedd.ui.phone.player

import android.content.Context
import android.graphics.SurfaceTexture
import android.util.AttributeSet
import android.view.Surface
import android.view.TextureView
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.aliyun.player.AliPlayer
import com.aliyun.player.AliPlayerFactory
import com.aliyun.player.IPlayer
import com.aliyun.player.bean.InfoCode
import com.aliyun.player.source.UrlSource
import com.blankj.utilcode.util.ScreenUtils
import com.danikula.videocache.CacheListener
import com.danikula.videocache.HttpProxyCacheServer
import com.lorvevia.ergedd.util.LogUtil
import java.io.File
import java.net.URI

class SceneAliVideoView : ConstraintLayout {

    constructor(context: Context) : super(context) {
        pivotX = 0f
        pivotY = 0f
        createPlayer()
        bindListeners()
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        pivotX = 0f
        pivotY = 0f
        createPlayer()
        bindListeners()
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        pivotX = 0f
        pivotY = 0f
        createPlayer()
        bindListeners()
        initViews()
    }

    private val TAG = "AliVideoView"
    private val FILE_PREFIX = "file://"
    private val LOCAL_PREFIX = "http://127.0.0.1"
    private val DOWNLOADING_EXTENSION = ".download"


    private var player: AliPlayer? = null

    var videoViewListener: VideoViewListener? = null

    /**
     * Mirrors the last state given to stateChangedListener; isPlaying compares it with
     * IPlayer.started.
     */
    var currentState = 0
        private set

    /**
     * Set by CurrentPosition info events, and set to the duration when playback completes.
     */
    var position = 0L
        private set

    private var container: ConstraintLayout? = null

    private var surface: Surface? = null

    var cacheServer: HttpProxyCacheServer? = null

    /**
     * Read only when play() builds its URL, so changing it affects the next play() call, not the
     * current one.
     */
    private var _cacheEnable = false

    fun start() {
        player?.start()
    }

    fun pause() {
        player?.pause()
    }

    /**
     * Unregisters cacheListener from ProxyCacheServerUtils.videoServer, so progress from an
     * earlier URL is not reported for the next video.
     */
    fun stopPlayback() {
        ProxyCacheServerUtils.videoServer.unregisterCacheListener(cacheListener)
        player?.stop()
    }

    fun isPlaying() = currentState == IPlayer.started

    fun getDuration() = player?.duration ?: 0L

    fun seekTo(pos: Long) {
        player?.seekTo(pos, IPlayer.SeekMode.Accurate)
    }

    /**
     * Detaches the surface before releasing the player, then releases the Surface. After this
     * call, every player method here does nothing because player is null.
     */
    fun release() {
        stopPlayback()
        player?.setSurface(null)
        player?.release()
        player = null
        surface?.release()
        surface = null
    }

    fun play(url: String) {
        LogUtil.logWarning(TAG, "play url :$url")

        stopPlayback()

        var finallyUrl = url

        cacheServer?.let {
            if (_cacheEnable && !finallyUrl.startsWith(FILE_PREFIX) && !finallyUrl.startsWith(LOCAL_PREFIX)) {
                it.registerCacheListener(cacheListener, finallyUrl)
                finallyUrl = it.getProxyUrl(finallyUrl)
            }
        }

        if (finallyUrl != url) {
            if (finallyUrl.startsWith(FILE_PREFIX) && !finallyUrl.endsWith(DOWNLOADING_EXTENSION)) {
                val file = File(URI(finallyUrl))
                videoViewListener?.onCacheProgress(file, url, 100)
                videoViewListener?.onCacheComplete(file, url)
            }
        }

        LogUtil.logWarning(TAG, "play final url :$finallyUrl")

        val source = UrlSource()
        source.setUri(finallyUrl)
        player?.setDataSource(source)
        player?.prepare()
    }

    private val surfaceTextureListener = object : TextureView.SurfaceTextureListener {
        override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
            player?.surfaceChanged()
        }

        override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}

        // Returning true lets the TextureView release the SurfaceTexture itself. The player is
        // detached first so it does not draw into a released surface.
        override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
            player?.setSurface(null)
            this@SceneAliVideoView.surface?.release()
            this@SceneAliVideoView.surface = null
            return true
        }

        // Any earlier Surface is released before it is replaced, so only one Surface wraps the
        // current texture.
        override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
            this@SceneAliVideoView.surface?.release()
            this@SceneAliVideoView.surface = Surface(surface)
            player?.setSurface(this@SceneAliVideoView.surface)
        }
    }

    private val errorListener = IPlayer.OnErrorListener { it ->
        player?.stop()
        videoViewListener?.onError(it)
    }

    /**
     * The screen dimensions are swapped when needed so screenWidth is always the longer side,
     * which means the comparison always treats the screen as landscape. Example: a 1920x1080
     * screen gives a ratio of about 1.78. A 2000x800 video gives 2.5, which is larger, so the
     * container fills the width and is centred vertically. A 1280x720 video also gives 1.78, which
     * is not larger, so the container fills the height and is centred horizontally.
     */
    private val preparedListener = IPlayer.OnPreparedListener {
        // 设置宽高比
        var screenWidth = ScreenUtils.getScreenWidth()

        var screenHeight = ScreenUtils.getScreenHeight()

        if (screenHeight > screenWidth) {
            val tempWidth = screenHeight
            screenHeight = screenWidth
            screenWidth = tempWidth
        }

        // The 1f fallback applies only when player is null. It does not apply when the video
        // height is zero.
        val videoRatio = player?.videoWidth?.toFloat()?.div(player?.videoHeight?.toFloat() ?: 1f)
        val screenRatio = screenWidth.toFloat().div(screenHeight)

        container?.apply {
            videoRatio?.let {
                if (it > screenRatio) {
                    layoutParams = (layoutParams as? LayoutParams)?.apply {
                        width = LayoutParams.MATCH_PARENT
                        height = 0
                        dimensionRatio = "w," + (player?.videoHeight ?: 1) + ":" + (player?.videoWidth ?: 1)
                        topToTop = LayoutParams.PARENT_ID
                        bottomToBottom = LayoutParams.PARENT_ID
                    }
                } else {
                    layoutParams = (layoutParams as? LayoutParams)?.apply {
                        width = 0
                        height = LayoutParams.MATCH_PARENT
                        dimensionRatio = "h,"  + (player?.videoHeight ?: 1) + ":" + (player?.videoWidth ?: 1)
                        startToStart = LayoutParams.PARENT_ID
                        endToEnd = LayoutParams.PARENT_ID
                    }
                }
            }
        }
        videoViewListener?.onPrepared()
    }

    /**
     * Sets position to the full duration so callers see the end position after completion.
     */
    private val completionListener = IPlayer.OnCompletionListener {
        position = player?.duration ?: 0
        videoViewListener?.onCompletion()
    }

    /**
     * The event is forwarded through onInfo for every code. CurrentPosition events also update
     * position.
     */
    private val infoListener = IPlayer.OnInfoListener {
        it?.let {
            if (it.code == InfoCode.CurrentPosition) {
                this@SceneAliVideoView.position = it.extraValue
                videoViewListener?.onPositionUpdate(it.extraValue)
            }
        }
        videoViewListener?.onInfo(it)
    }

    private val loadingStatusListener = object : IPlayer.OnLoadingStatusListener {
        override fun onLoadingProgress(percent: Int, kbps: Float) {}

        override fun onLoadingBegin() {
            videoViewListener?.onLoadingBegin()
        }

        override fun onLoadingEnd() {
            videoViewListener?.onLoadingEnd()
        }
    }

    private val renderingStartListener = IPlayer.OnRenderingStartListener {
        videoViewListener?.onRenderingStart()
    }

    private val stateChangedListener = IPlayer.OnStateChangedListener {
        currentState = it
        videoViewListener?.onStateChanged(it)
    }

    /**
     * Must run after createPlayer, because every call goes through the nullable player.
     */
    fun bindListeners() {

        player?.setOnErrorListener(errorListener)
        player?.setOnPreparedListener(preparedListener)
        player?.setOnCompletionListener(completionListener)
        player?.setOnInfoListener(infoListener)
        player?.setOnLoadingStatusListener(loadingStatusListener)
        player?.setOnRenderingStartListener(renderingStartListener)
        player?.setOnStateChangedListener(stateChangedListener)
    }

    fun createPlayer() {
        // Uses the application context so the player does not hold on to this view's context.
        // Autoplay is turned off so that prepare() only loads the video.
        player = AliPlayerFactory.createAliPlayer(context.applicationContext)
        player?.let {
            it.setAutoPlay(false)
        }
    }

    /**
     * Added after the TextureView, so it is drawn on top. The prepared listener later resizes only
     * this container.
     */
    fun addContainerLayout() {
        container = ConstraintLayout(context)
        val lp = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        addView(container, lp)
    }

    /**
     * Rewraps each incoming spec in EXACTLY mode before measuring, so children are laid out
     * against a fixed size.
     */
    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(View.MeasureSpec.makeMeasureSpec(widthMeasureSpec, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(heightMeasureSpec, View.MeasureSpec.EXACTLY))
    }

    fun initViews() {
        // 添加TextureView
        val textureView = TextureView(context)
        textureView.surfaceTextureListener = surfaceTextureListener
        val lp = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        addView(textureView, lp)

        // 添加容器布局
        addContainerLayout()
    }

    fun setAutoPlay(autoPlay: Boolean) {
        player?.setAutoPlay(autoPlay)
    }

    /**
     * Forwards every progress update and also signals completion at exactly 100 percent.
     */
    private val cacheListener = CacheListener { file, url, percent ->
        LogUtil.logWarning(TAG, "cache listener $percent")
        videoViewListener?.onCacheProgress(file, url, percent)
        if (percent == 100) {
            videoViewListener?.onCacheComplete(file, url)
        }
    }

    /**
     * Disabling also removes cacheListener from the shared video server, so a running cache
     * download stops reporting to this view.
     */
    fun setCacheEnable(enable: Boolean) {
        if (!enable) {
            ProxyCacheServerUtils.videoServer.unregisterCacheListener(cacheListener)
        }
        this._cacheEnable = enable
    }
}
