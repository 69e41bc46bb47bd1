package com.lorvevia.ergedd.ui.phone.player

import android.content.Context
import android.graphics.SurfaceTexture
import android.util.AttributeSet
import android.view.Surface
import android.view.TextureView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.aliyun.player.AliPlayer
import com.aliyun.player.AliPlayerFactory
import com.aliyun.player.IPlayer
import com.aliyun.player.bean.ErrorInfo
import com.aliyun.player.bean.InfoBean
import com.aliyun.player.bean.InfoCode
import com.aliyun.player.source.UrlSource
import com.blankj.utilcode.util.ScreenUtils
import com.danikula.videocache.CacheListener
import com.danikula.videocache.HttpProxyCacheServer
import com.lorvevia.ergedd.AppContext
import com.lorvevia.ergedd.util.DeviceUtils
import com.lorvevia.ergedd.util.LogUtil
import com.lorvevia.ergedd.util.Utility
import java.io.File
import java.net.URI

/**
 * Hosts an AliPlayer video inside a TextureView. A second ConstraintLayout sits on top of it, and
 * the player's callbacks are forwarded to videoViewListener. Most public methods call through the
 * nullable player, so they do nothing once release has cleared it.
 */
class SimpleAliVideoView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    companion object {
        private const val TAG = "AliVideoView"

        /**
         * URLs with this prefix point to local files, so play never sends them through the cache
         * proxy.
         */
        private const val FILE_PREFIX = "file://"
        /**
         * URLs with this prefix already point at a local proxy, so play does not proxy them a
         * second time.
         */
        private const val LOCAL_HTTP_PREFIX = "http://127.0.0.1"

        private const val DOWNLOAD_SUFFIX = ".download"
    }

    /**
     * Null before createPlayer and after release; every call goes through ?. and becomes a no-op
     * while it is null.
     */
    private var player: AliPlayer? = null
    /**
     * Owned by this view: replaced when a texture becomes available and released when the texture
     * is destroyed or release runs.
     */
    private var surface: Surface? = null

    // 播放状态
    var currentState = IPlayer.idle
        /**
         * Written only by onPlayerStateChanged, so it mirrors the player's last reported state.
         */
        private set
    // 播放进度
    var position: Long = 0
        /**
         * Updated from CurrentPosition info events, and set to the full duration on completion.
         */
        private set
    // 准备完成后要跳转的位置
    private var pendingSeekPosition: Long = 0

    val duration: Long
        get() = player?.duration ?: 0L

    var videoViewListener: VideoViewListener? = null

    private var container: ConstraintLayout? = null

    private var cacheEnabled: Boolean = false

    /**
     * Disabling also detaches cacheListener from ProxyCacheServerUtils.videoServer. Enabling only
     * sets the flag, which takes effect on the next play call.
     */
    fun setCacheEnable(enable: Boolean) {
        if (!enable) {
            val videoServer = ProxyCacheServerUtils.videoServer
            videoServer.unregisterCacheListener(cacheListener)
        }
        cacheEnabled = enable
    }

    /**
     * Proxying in play happens only when this is non-null and caching is enabled.
     */
    var cacheServer: HttpProxyCacheServer? = null

    /**
     * The container is added after the TextureView, so it is drawn above the video.
     */
    fun initViews() {
        val textureView = TextureView(context).apply { surfaceTextureListener = this@SimpleAliVideoView.surfaceTextureListener }
        addView(textureView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))

        addContainerLayout()
    }

    fun addContainerLayout() {
        ConstraintLayout(context).also {
            container = it
            addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        }
    }

    /**
     * Auto-play makes playback start as soon as prepare completes, without a separate start call.
     */
    fun createPlayer() {
        player = AliPlayerFactory.createAliPlayer(context.applicationContext).apply {
            setAutoPlay(true)
        }
    }

    /**
     * Needs an existing player; if the player is recreated, these listeners must be bound again.
     */
    fun bindListeners() {
        player?.setOnErrorListener(onErrorListener)
        player?.setOnPreparedListener(onPreparedListener)
        player?.setOnCompletionListener(onCompletionListener)
        player?.setOnInfoListener(onInfoListener)
        player?.setOnLoadingStatusListener(onLoadingStatusListener)
        player?.setOnRenderingStartListener(onRenderingStartListener)
        player?.setOnStateChangedListener(onStateChangedListener)
    }

    private val surfaceTextureListener = object : TextureView.SurfaceTextureListener {
        override fun onSurfaceTextureAvailable(surfaceTexture: SurfaceTexture, width: Int,
                                               height: Int) {
            // Releases the previous Surface before wrapping the new texture, so the old one is not
            // left open.
            surface?.release()
            surface = Surface(surfaceTexture)
            player?.setSurface(surface)
        }

        override fun onSurfaceTextureSizeChanged(sfTexture: SurfaceTexture, width: Int,
                                                 height: Int) {
            player?.surfaceChanged()

        }

        // Returning true lets TextureView release the SurfaceTexture itself.
        override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
            // The player is detached first so it stops rendering into the Surface before that
            // Surface is released.
            player?.setSurface(null)
            this@SimpleAliVideoView.surface?.release()
            this@SimpleAliVideoView.surface = null
            return true
        }

        override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}
    }

    private fun onPlayerStateChanged(newState: Int) {
        currentState = newState
        videoViewListener?.onStateChanged(newState)
    }

    private val onErrorListener = IPlayer.OnErrorListener { errorInfo: ErrorInfo? -> onPlayerError(errorInfo) }

    private val onPreparedListener = IPlayer.OnPreparedListener { onPlayerPrepared() }

    private fun onPlayerPrepared() {
        // A deferred seek from seekTo is applied here, once the player can accept it.
        if (pendingSeekPosition != 0L) {
            player?.seekTo(pendingSeekPosition)
        }
        // Sizing happens here because the video dimensions are known by the time the player is
        // prepared.
        adjustContainerLayoutIfNeeded()
        // Cleared after use so a later prepare does not repeat the old seek.
        pendingSeekPosition = 0L
        videoViewListener?.onPrepared()
    }

    private val onCompletionListener = IPlayer.OnCompletionListener { onPlayerCompleted() }

    private val onInfoListener = IPlayer.OnInfoListener { infoBean: InfoBean? -> onPlayerInfo(infoBean) }

    private val onLoadingStatusListener = object : IPlayer.OnLoadingStatusListener {
        override fun onLoadingBegin() {
            videoViewListener?.onLoadingBegin();
        }

        override fun onLoadingProgress(percent: Int, kbps: Float) {}
        override fun onLoadingEnd() {
            videoViewListener?.onLoadingEnd();
        }
    }

    private val onRenderingStartListener = IPlayer.OnRenderingStartListener { onRenderingStarted() }

    private val onStateChangedListener = IPlayer.OnStateChangedListener { newState: Int -> onPlayerStateChanged(newState) }

    /**
     * 调整宽高
     */
    private fun adjustContainerLayoutIfNeeded() {
        var screenHeight: Int
        var screenWidth: Int

        val realWidth: Int = ScreenUtils.getScreenWidth()
        val realHeight: Int = ScreenUtils.getScreenHeight()

        // Normalises to landscape so screenWidth is always the longer side. For example, 1080x2340
        // becomes 2340x1080, giving screenRatio ≈ 2.17.
        if (realHeight > realWidth) {
            screenWidth = realHeight
            screenHeight = realWidth
        } else {
            screenWidth = realWidth
            screenHeight = realHeight
        }
        val videoRatio = player?.let { mediaPlayer ->
            mediaPlayer.videoWidth.toFloat() / mediaPlayer.videoHeight.toFloat()
        }
        val screenRatio = screenWidth.toFloat() / screenHeight.toFloat()

        videoRatio?.let { ratio ->
            if (ratio > screenRatio) {
                container?.layoutParams = (container?.layoutParams as? LayoutParams)?.apply {
                    width = LayoutParams.MATCH_PARENT
                    height = LayoutParams.MATCH_CONSTRAINT
                    // The ratio string is built from the video's height and width, with each
                    // falling back to 1 when the player is null.
                    dimensionRatio = "w,${player?.videoHeight ?: 1}:${player?.videoWidth ?: 1}"
                    topToTop = ConstraintSet.PARENT_ID
                    bottomToBottom = ConstraintSet.PARENT_ID
                }
            } else {
                container?.layoutParams = (container?.layoutParams as? LayoutParams)?.apply {
                    width = LayoutParams.MATCH_CONSTRAINT
                    height = LayoutParams.MATCH_PARENT
                    dimensionRatio = "h,${player?.videoHeight ?: 1}:${player?.videoWidth ?: 1}"
                    startToStart = ConstraintSet.PARENT_ID
                    endToEnd = ConstraintSet.PARENT_ID
                }
            }
        }
    }

    private fun onPlayerError(error: ErrorInfo?) {
        // The player is stopped before the listener hears about the error.
        player?.stop()
        videoViewListener?.onError(error)
    }

    private fun onPlayerCompleted() {
        // On completion, position is pinned to the duration so progress reads as finished.
        position = player?.duration ?: 0L
        videoViewListener?.onCompletion()
    }

    private fun onPlayerInfo(info: InfoBean?) {
        if (info != null) {
            // Only CurrentPosition events update position, but every event, null included, is
            // passed to onInfo.
            if (info.code == InfoCode.CurrentPosition) {
                position = info.extraValue
                videoViewListener?.onPositionUpdate(info.extraValue)
            }
        }
        videoViewListener?.onInfo(info)
    }

    private fun onRenderingStarted() {
        videoViewListener?.onRenderingStart()
    }

    // 按屏幕宽度和视频比例测量，再通过缩放适配实际尺寸
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var screenHeight: Int
        var screenWidth: Int

        val realWidth: Int = ScreenUtils.getScreenWidth()
        val realHeight: Int = ScreenUtils.getScreenHeight()

        // Large screens measure against the long side minus 162dp per side; other screens use the
        // short side minus 14dp per side.
        if (DeviceUtils.isLargeScreen(AppContext.getApplication())) {
            screenWidth = Math.max(realWidth, realHeight)
            screenWidth -= 2 * Utility.dp2px(162)

        } else {
            screenWidth = Math.min(realWidth, realHeight)
            screenWidth -= 2 * Utility.dp2px(14)
        }

        val videoWidth = player?.videoWidth ?: 0
        val videoHeight = player?.videoHeight ?: 0
        // Until the video size is known, the view measures normally and keeps its current scale.
        if (videoWidth <= 0 || videoHeight <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }
        // Worked example: width 996 and a 1920x1080 video give 996*1080/1920 = 560 after integer
        // division.
        screenHeight = screenWidth * videoHeight / videoWidth

        val originalWidth = MeasureSpec.getSize(widthMeasureSpec)
        val originalHeight = MeasureSpec.getSize(heightMeasureSpec)
        // The view is laid out at the computed size, then scaled to the real spec size. With a
        // 1080x608 spec this gives scaleX ≈ 1.084 and scaleY ≈ 1.086. A zero spec size gives a
        // scale of 0.
        scaleX = originalWidth.toFloat() / screenWidth
        scaleY = originalHeight.toFloat() / screenHeight
        super.onMeasure(MeasureSpec.makeMeasureSpec(screenWidth, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(screenHeight, MeasureSpec.EXACTLY))
    }

    /**
     * Seeks made while neither started nor paused are deferred until onPlayerPrepared.
     */
    fun seekTo(seekPosition: Long) {
        // Seeks go straight to the player only when it is started or paused; in any other state
        // they wait for onPlayerPrepared.
        if (isPlaying() || currentState == IPlayer.paused) {
            player?.seekTo(seekPosition)
        } else {
            pendingSeekPosition = seekPosition
        }
    }

    private val cacheListener =
        CacheListener { file, url, percentsAvailable ->
            LogUtil.logWarning(TAG, "cache listener $percentsAvailable")

            videoViewListener?.onCacheProgress(file, url, percentsAvailable)

            // At 100 percent, the listener receives both the progress update and a completion
            // call.
            if (percentsAvailable == 100)
                videoViewListener?.onCacheComplete(file, url)
        }

    init {
        // Pivot at the top-left, so the scaling set in onMeasure keeps the view anchored to its
        // top-left corner.
        pivotX = 0f
        pivotY = 0f
        // The player is created and its listeners bound before the TextureView exists, so the
        // surface callback always finds a player to attach to.
        createPlayer()
        bindListeners()
        initViews()
    }

    /**
     * Only the started state counts as playing; prepared and paused do not.
     */
    fun isPlaying(): Boolean = currentState == IPlayer.started

    fun setAutoPlay(autoPlay: Boolean) {
        player?.setAutoPlay(autoPlay)
    }

    fun start() {
        player?.start()
    }

    fun pause() {
        player?.pause()
    }

    fun stopPlayback() {
        // Detaches the cache listener from the previous URL before stopping, so stale cache
        // progress is no longer forwarded.
        ProxyCacheServerUtils.videoServer.unregisterCacheListener(cacheListener)
        player?.stop()
    }

    fun clearScreen() {
        player?.clearScreen()
    }

    /**
     * After this the player is null and the view cannot play until createPlayer and bindListeners
     * run again.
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
        // Stopping first ends the old source and drops its cache listener before the new URL is
        // set.
        stopPlayback()
        val cache = cacheServer
        var trueUrl = url
        if (cacheEnabled && cache != null) {
            if (!(trueUrl.startsWith(FILE_PREFIX) || trueUrl.startsWith(LOCAL_HTTP_PREFIX))) {
                // The listener is registered against the original remote URL before it is swapped
                // for the proxy URL.
                cache.registerCacheListener(cacheListener, trueUrl)
                trueUrl = cache.getProxyUrl(trueUrl)
            }
        }
        // True only when the proxy returned a different URL, which means the URL was actually
        // proxied.
        val isCached = trueUrl != url
        if (isCached) {
            if (trueUrl.startsWith(FILE_PREFIX)) {
                val isDownloading = trueUrl.endsWith(DOWNLOAD_SUFFIX)
                if (!isDownloading) {
                    // File(URI) throws IllegalArgumentException if the URI is not an absolute,
                    // hierarchical file URI.
                    File(URI(trueUrl)).also {
                        videoViewListener?.onCacheProgress(it, url, 100)
                        videoViewListener?.onCacheComplete(it, url)
                    }
                }
            }
        }
        LogUtil.logWarning(TAG, "play final url :$trueUrl")
        // Because auto-play is on, prepare leads straight into playback, and onPlayerPrepared
        // applies any pending seek first.
        val source = UrlSource()
        source.uri = trueUrl
        player?.setDataSource(source)
        player?.prepare()
    }
}
