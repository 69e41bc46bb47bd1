/*
 * Plays video with an Aliyun player on a TextureView and lays a subtitle overlay on top of it.
 * playUrl can route the URL through an HttpProxyCacheServer, then sets the data source and
 * prepares the player. Player callbacks update the stored state and position and are passed on to
 * videoViewListener. Subtitle tracks registered with addSubtitle are matched to player track
 * indices when the player reports them. Each shown line is split into Chinese and other text, and
 * its like status is fetched through MediaApi. init creates the player, binds the listeners and
 * adds the texture and subtitle views, and releasePlayer ends all playback for the view's life.
 */
package com.lorvevia.ergedd.ui.phone.player

import android.content.Context
import android.graphics.SurfaceTexture
import android.text.Spannable
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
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
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.api.ApiErrorMessage
import com.lorvevia.ergedd.api.BaseApiListener
import com.lorvevia.ergedd.data.CollectionStatusData
import com.lorvevia.ergedd.data.Overlay
import com.lorvevia.ergedd.ui.phone.adapter.listener.DismissListener
import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemFilter
import com.lorvevia.ergedd.ui.phone.adapter.listener.SpanClickListener
import com.lorvevia.ergedd.ui.phone.adapter.listener.VisibilityListener
import com.lorvevia.ergedd.util.LogUtil
import com.lorvevia.ergedd.util.Utility
import com.lorvevia.ergedd.util.WordSpanUtils
import com.brironix.ergedd.api.ApiClientV2
import com.brironix.ergedd.api.service.MediaApi
import java.io.File
import java.net.URI

/**
 * Every player call goes through the nullable player field, so after releasePlayer the playback
 * methods do nothing instead of failing.
 */
class AliVideoView : ConstraintLayout {
  constructor(context: Context) : super(context)

  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

  /**
   * Updated from InfoCode.CurrentPosition events and set to the duration when playback completes.
   */
  var position = 0L
    private set
  var videoViewListener: VideoViewListener? = null
  /**
   * Read only by playUrl, and only while cacheEnabled is true; when it is null, URLs play
   * directly.
   */
  var cacheServer: HttpProxyCacheServer? = null
  private var cacheEnabled: Boolean = false
  /**
   * Raw value from the player's state callback; isPlaying compares it with 3 and isCompleted with
   * 4.
   */
  var currentState = 0
    private set
  var onSentenceMoreListener: DismissListener? = null
  /**
   * Set only when a like-status reply says liked; a not-liked or failed reply leaves it unchanged.
   */
  var likeId: Int = 0
    private set
  private var collected: Boolean = false
  var onSentenceCollectionListener: VisibilityListener? = null
  private val logTag = "AliVideoView"
  private val localFilePrefix = "file://"
  private val localServerPrefix = "http://127.0.0.1"
  private val downloadSuffix = ".download"

  var queryWordListener: ItemFilter? = null
  var subBgUrl: String? = null
  /**
   * Keyed by caller tag; addSubtitle ignores a repeated tag, so the first path and metadata stored
   * for a tag are kept.
   */
  private val subtitles: HashMap<String, SubtitleBean> = HashMap()
  /**
   * An empty string means no subtitle track is selected.
   */
  private var currentTag = ""
  private var player: AliPlayer? = null
  private var surface: Surface? = null
  private var subtitleView: View? = null
  private var subtitleText: TextView? = null
  private var cnSubtitleText: TextView? = null
  private var contentLayout: RelativeLayout? = null
  private var moreButton: ImageView? = null
  private var collectionButton: ImageView? = null
  private var x = -1
  private var y = -1
  /**
   * Holds pts divided by 1000 from the last non-empty subtitle shown.
   */
  var startAt: Long = 0
    private set
  /**
   * videoId, albumId and overlay are copied from the current tag's SubtitleBean when its track is
   * added, and feed the like-status request and the overlay layout.
   */
  private var videoId: String = ""
  private var albumId: String = ""
  var sentence: String = ""
    private set
  private var overlay: Overlay? = null

  /**
   * Keeps one Surface per texture: a new texture releases the previous Surface before wrapping its
   * own, and on destruction the player is detached before the Surface is released, so the player
   * is not left with a released Surface.
   */
  private val surfaceTextureListener = object : TextureView.SurfaceTextureListener {
    override fun onSurfaceTextureAvailable(texture: SurfaceTexture, width: Int, height: Int) {
      surface?.release()
      surface = Surface(texture)
      player?.setSurface(surface)
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
      player?.surfaceChanged()
    }

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
      player?.setSurface(null)
      this@AliVideoView.surface?.release()
      this@AliVideoView.surface = null
      // Returning true lets the TextureView release the SurfaceTexture.
      return true
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {

    }
  }
  /**
   * These listeners are fields declared above the init block because Kotlin runs initializers in
   * order, and bindPlayerListeners needs them already set.
   */
  private val onErrorListener = IPlayer.OnErrorListener { onPlayError(it) }
  private val onPreparedListener = IPlayer.OnPreparedListener { onVideoPrepared() }
  private val onCompletionListener = IPlayer.OnCompletionListener { onPlayCompleted() }
  private val onInfoListener = IPlayer.OnInfoListener { onPlayerInfo(it) }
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

  private val renderingStartListener = IPlayer.OnRenderingStartListener { onRenderingStarted() }
  private val stateChangedListener = IPlayer.OnStateChangedListener { onPlayerStateChanged(it) }
  /**
   * The same instance is registered per URL in playUrl and unregistered in stopPlayer and
   * setCacheEnable, so it must stay one object.
   */
  private val cacheListener: CacheListener =
    CacheListener { file, url, percentsAvailable -> onCacheProgress(file, url, percentsAvailable) }
  private val subtitleDisplayListener = object : IPlayer.OnSubtitleDisplayListener {
    // Finds the stored path equal to the reported URL to learn its track index. Only if that
    // entry's tag is the current selection is the track turned on and its video, album and overlay
    // adopted. Example: selectSubtitle("en") runs before the "en" file is loaded, so currentTag is
    // "en" with index -1; when its path arrives here as track 2, track 2 is selected.
    override fun onSubtitleExtAdded(trackIndex: Int, url: String?) {
      LogUtil.logWarning(logTag, "onSubtitleExtAdded $trackIndex $url")
      for (sub in subtitles) {
        if (url == sub.value.path) {
          sub.value.index = trackIndex
          if (currentTag == sub.value.tag) {
            player?.selectExtSubtitle(trackIndex, true)
            videoId = sub.value.videoId
            albumId = sub.value.albumId
            overlay = sub.value.overlay
          }
          break
        }
      }
    }

    // Empty or null text returns early, so the previous subtitle stays on screen.
    override fun onSubtitleShow(trackIndex: Int, pts: Long, sub: String?) {
      if (TextUtils.isEmpty(sub)) {
        return
      }
      // Example: pts 12,345,000 gives startAt 12,345, and the second division gives 12 for the
      // like-status request.
      startAt = pts / 1000
      val sentenceStartAt: Long = startAt / 1000
      sentence = sub!!
      collectSentence(sentenceStartAt, sub)
      val sentences = sub.split("\n".toRegex()).toTypedArray()
      if (sentences.isNotEmpty()) {
        applyOverlayLayout(contentLayout, overlay)
        var text = ""
        var cnText = ""
        for (line in sentences) {
          val sentence = line.trim()
          // Lines for which Utility.containsChinese is true are joined with spaces into cnText. All other lines
          // are joined into text.
          if (Utility.containsChinese(sentence)) {
            if (TextUtils.isEmpty(cnText)) {
              cnText = "$sentence"
            } else {
              cnText = "$cnText $sentence"
            }
          } else {
            if (TextUtils.isEmpty(text)) {
              text = "$sentence"
            } else {
              text = "$text $sentence"
            }
          }

        }
        // With no non-Chinese text, the Chinese text goes into subtitleText and cnSubtitleText is
        // hidden. Otherwise subtitleText gets the other text, and cnSubtitleText shows only when
        // Chinese text exists. Example: one line each way fills both views, while two Chinese
        // lines end up joined in subtitleText alone.
        if (TextUtils.isEmpty(text)) {

          if (!TextUtils.isEmpty(cnText)) {
            subtitleText?.setText(cnText, TextView.BufferType.SPANNABLE)
          }
          cnSubtitleText?.visibility = View.GONE
        } else {
          if (!TextUtils.isEmpty(cnText)) {
            cnSubtitleText?.text = cnText
            cnSubtitleText?.visibility = View.VISIBLE
          } else {
            cnSubtitleText?.visibility = View.GONE
          }
          subtitleText?.setText(text, TextView.BufferType.SPANNABLE)
        }

        subtitleView?.visibility = View.VISIBLE
        // Only an entry whose tag is current and whose type is not "中文" passes. The map holds one
        // entry per tag, so the click listener and highlighting are set up at most once per shown
        // line.
        for (sb in subtitles) {
          if (!(currentTag == sb.value.tag && "中文" != sb.value.type)) {
            continue
          }
          WordSpanUtils.setOnWordClickListener(object : SpanClickListener {
            // When queryWordListener returns true, the whole spannable is first recolored with the
            // given color and then only the clicked range gets color_F6D22F, so one word stays
            // highlighted. With no listener nothing changes.
            override fun onTextSpanClick(
              textClicked: String, start: Int, end: Int, size: Int, spannable: Spannable, color: Int
            ) {
              val queryResult = if (queryWordListener != null) {
                queryWordListener?.filterItem(textClicked)!!
              } else {
                false
              }
              if (queryResult) {
                spannable.setSpan(
                  ForegroundColorSpan(color), 0, spannable.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE
                )
                spannable.setSpan(
                  ForegroundColorSpan(context.resources.getColor(R.color.color_F6D22F)), start, end,
                  Spannable.SPAN_INCLUSIVE_INCLUSIVE
                )
              }
            }

            override fun updateDrawState(ds: TextPaint) {
            }

          })
          WordSpanUtils.highlightWords(subtitleText)
        }
        // LinkMovementMethod is what routes taps on the text to its clickable spans.
        subtitleText?.movementMethod = LinkMovementMethod.getInstance()
      }
    }

    override fun onSubtitleHide(trackIndex: Int, id: Long) {
    }

    override fun onSubtitleHeader(trackIndex: Int, header: String?) {
    }

  }

  // Runs after all listeners above are initialized, since the player is bound to them here.
  init {
    pivotX = 0.0f
    pivotY = 0.0f
    // The player must exist before listeners are bound. initTextureView adds the subtitle view
    // after the TextureView, so the subtitles draw above the video.
    createPlayer()
    bindPlayerListeners()
    initTextureView()
  }

  /**
   * A report of 100 percent calls both the progress and the completion callback.
   */
  private fun onCacheProgress(file: File?, url: String?, percentsAvailable: Int) {
    LogUtil.logWarning(logTag, "cache listener $percentsAvailable")
    videoViewListener?.onCacheProgress(file, url, percentsAvailable)
    if (percentsAvailable == 100) {
      videoViewListener?.onCacheComplete(file, url)
    }
  }

  /**
   * A tag already stored is ignored, so no second track is added. The index starts at -1 until
   * onSubtitleExtAdded reports the track.
   */
  fun addSubtitle(tag: String, type: String, path: String, videoId: String, albumId: String, overlay: Overlay) {
    LogUtil.logWarning(logTag, "addSubtitle $tag $path")
    if (subtitles.containsKey(tag)) {
      return
    }
    subtitles[tag] = SubtitleBean(tag, type, path, -1, videoId, albumId, overlay)
    player?.addExtSubtitle(path)

  }

  fun isCollected(): Boolean {
    return collected
  }

  fun isCompleted(): Boolean {
    return currentState == 4
  }

  fun isPlaying(): Boolean {
    return currentState == 3
  }

  fun clearPlayerScreen() {
    player?.clearScreen()
  }

  /**
   * Stops playback (which also unregisters the cache listener) and detaches the surface before
   * release. The player is then nulled, and createPlayer runs only in init, so this view cannot
   * play again.
   */
  fun releasePlayer() {
    stopPlayer()
    player?.setSurface(null)
    player?.release()
    player = null
    surface?.release()
    surface = null
  }

  fun pausePlayback() {
    player?.pause()
  }

  fun playUrl(url: String) {
    LogUtil.logWarning(logTag, "play url :$url")
    stopPlayer()
    val cacheUrl = when {
      cacheEnabled && cacheServer != null && !url.startsWith(localFilePrefix) && !url.startsWith(
        localServerPrefix
      ) -> {
        cacheServer!!.registerCacheListener(cacheListener, url)
        cacheServer!!.getProxyUrl(url)
      }
      else -> url
    }
    if (cacheUrl != url && cacheUrl!!.startsWith(localFilePrefix) && !cacheUrl.endsWith(
        downloadSuffix
      )
    ) {
      val file = File(URI(cacheUrl))
      videoViewListener?.onCacheProgress(file, url, 100)
      videoViewListener?.onCacheComplete(file, url)
    }
    LogUtil.logWarning(logTag, "play final url :$cacheUrl")
    val source = UrlSource()
    source.uri = cacheUrl
    player?.setDataSource(source)
    // Whether playback starts once prepared depends on autoPlay, which createPlayer sets to true
    // until setAutoPlay changes it.
    player?.prepare()
  }

  /**
   * Asks for the like status of the shown sentence using the current subtitle's album and video
   * ids. A liked reply sets the icon, collected, likeId and the listener to true. A not-liked
   * reply or a failure sets them to false.
   */
  private fun collectSentence(startAt: Long, sentence: String) {
    val api: MediaApi = ApiClientV2.createService(MediaApi::class.java)
    api.getSentenceLikeStatus(albumId, videoId, startAt, sentence)
      .enqueue(object : BaseApiListener<CollectionStatusData>() {
        override fun onApiSuccess(data: CollectionStatusData?) {
          if (data != null && data.isIs_like) {
            setCollectedIcon(true)
            collected = true
            likeId = data.like_id
            onSentenceCollectionListener?.onVisibilityChanged(true)
          } else {
            collected = false
            setCollectedIcon(false)
            onSentenceCollectionListener?.onVisibilityChanged(false)
          }
        }

        override fun onApiFailure(error: ApiErrorMessage?) {
          collected = false
          setCollectedIcon(false)
          onSentenceCollectionListener?.onVisibilityChanged(false)
        }
      })
  }

  /**
   * Accurate seeking is bounded by maxAccurateSeekDelta, which createPlayer sets to 1000.
   */
  fun seekPlayback(pos: Long) {
    player?.seekTo(pos, IPlayer.SeekMode.Accurate)
  }

  /**
   * Selecting the tag that is already current does nothing. Otherwise the old selection is cleared
   * before the new one is applied.
   */
  fun selectSubtitle(tag: String) {
    if (tag == currentTag) {
      return
    }
    val index = subtitles[tag]?.index ?: -1
    clearSelectedSubtitle()
    // The track has no player index yet, so after clearing the previous track only the tag is
    // recorded. onSubtitleExtAdded selects the track once the player reports it.
    if (index == -1) {
      currentTag = tag
      return
    }
    currentTag = tag
    player?.selectExtSubtitle(index, true)
    if (subtitleView == null || subtitleView?.visibility != View.VISIBLE) {
      subtitleView?.visibility = View.VISIBLE
    }
  }

  /**
   * Only the map is cleared; afterwards addSubtitle accepts tags that were used before.
   */
  fun clearSubtitles() {
    subtitles.clear()
  }

  fun setAutoPlay(autoPlay: Boolean) {
    player?.setAutoPlay(autoPlay)
  }

  /**
   * Turning caching off unregisters cacheListener from ProxyCacheServerUtils.videoServer; the
   * change takes effect at the next playUrl.
   */
  fun setCacheEnable(value: Boolean) {
    if (!value) {
      ProxyCacheServerUtils.videoServer.unregisterCacheListener(cacheListener)
    }
    cacheEnabled = value;
  }

  fun setSpeed(speed: Float) {
    player?.setSpeed(speed)
  }

  fun startPlayback() {
    player?.start()
  }

  /**
   * The cache listener is unregistered before the stop, so no cache progress for the old URL
   * reaches videoViewListener after this.
   */
  fun stopPlayer() {
    ProxyCacheServerUtils.videoServer.unregisterCacheListener(cacheListener)
    player?.stop()
  }

  /**
   * Does nothing when no tag is selected or the map is empty. Otherwise it deselects every track
   * with a known index, not just the current one, clears the tag and hides the subtitle view.
   */
  fun clearSelectedSubtitle() {
    if (currentTag.length != 0 && subtitles.isNotEmpty()) {
      for (sb in subtitles) {
        if (sb.value.index != -1) {
          player?.selectExtSubtitle(sb.value.index, false)
        }
      }
      currentTag = ""
      if (subtitleView == null || subtitleView?.visibility != View.GONE) {
        subtitleView?.visibility = View.GONE
      }
    }
  }

  /**
   * Returns null once releasePlayer has run.
   */
  fun getVideoHeight(): Int? {
    return player?.videoHeight
  }

  fun getVideoWidth(): Int? {
    return player?.videoWidth
  }

  /**
   * Returns 0 once releasePlayer has run.
   */
  fun getDuration(): Long {
    return player?.duration ?: 0
  }

  /**
   * Layout always uses the larger of the screen width and height as width and the smaller as height.
   * scaleX and scaleY then fit that to the offered size. Example: values 1080 and 2340 give a 2340x1080
   * layout; offered 1170x540 gives scale 0.5 on both axes.
   */
  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    val physicalWidth = ScreenUtils.getScreenWidth()
    val physicalHeight = ScreenUtils.getScreenHeight()
    val width = physicalWidth.coerceAtLeast(physicalHeight)
    val height = physicalWidth.coerceAtMost(physicalHeight)
    val w = View.MeasureSpec.getSize(widthMeasureSpec)
    val h = View.MeasureSpec.getSize(heightMeasureSpec)
    scaleX = w / width.toFloat()
    scaleY = h / height.toFloat()
    return super.onMeasure(
      MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
      MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
    )
  }

  private fun bindPlayerListeners() {
    player?.setOnErrorListener(onErrorListener)
    player?.setOnPreparedListener(onPreparedListener)
    player?.setOnCompletionListener(onCompletionListener)
    player?.setOnInfoListener(onInfoListener)
    player?.setOnLoadingStatusListener(loadingStatusListener)
    player?.setOnRenderingStartListener(renderingStartListener)
    player?.setOnStateChangedListener(stateChangedListener)
    player?.setOnSubtitleDisplayListener(subtitleDisplayListener)
  }

  private fun createPlayer() {
    // The factory is given the application context rather than the view's context.
    player = AliPlayerFactory.createAliPlayer(context.applicationContext)
    player?.setAutoPlay(true)
    player?.maxAccurateSeekDelta = 1000
  }

  private fun initSubtitleView() {
    val inflater = LayoutInflater.from(context)
    // Inflated without a parent, so the ConstraintLayout params passed to addView below are the
    // ones onVideoPrepared later edits.
    subtitleView = inflater.inflate(R.layout.layout_subtitle, null)
    contentLayout = subtitleView?.findViewById(R.id.content_layout)
    moreButton = subtitleView?.findViewById(R.id.ivSubtitleMore)
    moreButton?.setOnClickListener {
      onSentenceMoreListener?.onDismiss()
    }
    collectionButton = subtitleView?.findViewById(R.id.ivSubtitleCollection)
    subtitleText = subtitleView?.findViewById(R.id.tvSubtitle)
    cnSubtitleText = subtitleView?.findViewById(R.id.tvCnSubtitle)
    subtitleView?.visibility = View.GONE
    addView(subtitleView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT).apply {
      bottomToBottom = LayoutParams.PARENT_ID
      leftToLeft = LayoutParams.PARENT_ID
      rightToRight = LayoutParams.PARENT_ID
    })
  }

  private fun initTextureView() {
    val textureView = TextureView(context)
    // The listener is set before the view is attached, so the first surface-available callback is
    // caught.
    textureView.surfaceTextureListener = surfaceTextureListener
    addView(textureView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    initSubtitleView()
  }

  private fun onPlayerStateChanged(state: Int) {
    currentState = state
    videoViewListener?.onStateChanged(state)
  }

  /**
   * The player is stopped before the error is passed on.
   */
  private fun onPlayError(errorInfo: ErrorInfo?) {
    player?.stop()
    videoViewListener?.onError(errorInfo)
  }

  private fun onRenderingStarted() {
    videoViewListener?.onRenderingStart()
  }

  /**
   * Every info event is passed on; only CurrentPosition also updates position.
   */
  private fun onPlayerInfo(infoBean: InfoBean?) {
    if (infoBean != null && infoBean.code == InfoCode.CurrentPosition) {
      position = infoBean.extraValue
      videoViewListener?.onPositionUpdate(infoBean.extraValue)
    }
    videoViewListener?.onInfo(infoBean)
  }

  private fun onPlayCompleted() {
    // On completion, position is set to the full duration, or 0 once the player is released.
    position = player?.duration ?: 0L
    videoViewListener?.onCompletion()
  }

  private fun onVideoPrepared() {
    var physicalWidth = ScreenUtils.getScreenWidth()
    var physicalHeight = ScreenUtils.getScreenHeight()
    if (physicalHeight > physicalWidth) {
      val temp = physicalHeight
      physicalHeight = physicalWidth
      physicalWidth = temp
    }
    // targetRatio is null only when the player has been released; the layout is then left
    // untouched but onPrepared still fires.
    val targetRatio = player?.run {
      videoWidth.toFloat() / (player?.videoHeight?.toFloat() ?: 1.0f)
    }
    // The video's width-to-height ratio is compared with the larger-to-smaller ratio of the screen
    // width and height. Example: 1920x1080 video gives 1.78 against 2340/1080 = 2.17, so the else branch
    // fills the height.
    val expectRatio = physicalWidth.toFloat() / physicalHeight
    if (targetRatio != null) {
      if (targetRatio > expectRatio) {
        // A video wider than the screen ratio gets full width, a height taken from the ratio, and
        // vertical centering. Otherwise it gets full height, a width taken from the ratio, and
        // horizontal centering, with the params assigned back to the view.
        val layoutParams = subtitleView?.layoutParams as? LayoutParams
        layoutParams?.run {
          width = LayoutParams.MATCH_PARENT
          height = 0
          dimensionRatio = "w,${player?.videoHeight ?: 1}:${player?.videoWidth ?: 1}"
          topToTop = LayoutParams.PARENT_ID
          bottomToBottom = LayoutParams.PARENT_ID
        }
      } else {
        val layoutParams = subtitleView?.layoutParams as? LayoutParams
        layoutParams?.run {
          width = 0
          height = LayoutParams.MATCH_PARENT
          dimensionRatio = "h,${player?.videoHeight ?: 1}:${player?.videoWidth ?: 1}"
          startToStart = LayoutParams.PARENT_ID
          endToEnd = LayoutParams.PARENT_ID
        }
        subtitleView?.layoutParams = layoutParams
      }
    }
    videoViewListener?.onPrepared()
  }

  /**
   * Also stores the value in collected. Hiding uses INVISIBLE, so the button keeps its space in
   * the layout.
   */
  fun setCollectedIcon(collected: Boolean) {
    this.collected = collected
    if (collected) {
      collectionButton?.visibility = View.VISIBLE
    } else {
      collectionButton?.visibility = View.INVISIBLE
    }
  }

  /**
   * A null overlay leaves the layout unchanged. Overlay sizes go through Utility.convertHeight.
   * Only a positive bottom margin replaces the layout's params, which also places it right of the
   * more button.
   */
  fun applyOverlayLayout(layout: RelativeLayout?, overlay: Overlay?) {
    if (overlay == null) return
    // Minimum width and height are applied only above 360 and 60 units from Utility.dp2px, and padding
    // is always reset.
    val width = Utility.convertHeight(context, overlay.width)
    val height = Utility.convertHeight(context, overlay.height)
    val bottomMargin = Utility.convertHeight(context, overlay.margin_bottom)
    layout?.setPadding(0, Utility.dp2px(8), Utility.dp2px(7), Utility.dp2px(8))
    if (width > Utility.dp2px(360)) {
      layout?.minimumWidth = width
    }
    if (height > Utility.dp2px(60)) {
      layout?.minimumHeight = height
    }
    if (bottomMargin > 0) {
      val params = RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.WRAP_CONTENT,
        RelativeLayout.LayoutParams.WRAP_CONTENT
      )
      params.bottomMargin = bottomMargin
      params.addRule(RelativeLayout.RIGHT_OF, R.id.ivSubtitleMore)
      layout?.layoutParams = params
    }
  }
}
