/*
 * Binds subtitle rows (SrtRow) into a RecyclerView for a video player, with one selected row,
 * tappable words, a reread toggle and a per-sentence collect button. setData must be called first:
 * it replaces the rows and stores the content, video and album ids and names that later network
 * and tracking calls read. Binding the selected row asks the server whether its sentence is
 * collected. That reply, and each collect or uncollect reply, is written to the SrtRow's isVisible
 * and order fields and drawn only if the icon's tag still points at that row. Row, word and reread
 * taps go out through the three public listener fields.
 */
package com.lorvevia.ergedd.ui.phone.adapter

import android.content.Context
import android.text.Spannable
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.api.ApiErrorMessage
import com.lorvevia.ergedd.api.BaseApiListener
import com.lorvevia.ergedd.data.CollectionStatusData
import com.lorvevia.ergedd.data.DeleteContentData
import com.lorvevia.ergedd.event.CollectionChangedEvent
import com.lorvevia.ergedd.track.TrackParams
import com.lorvevia.ergedd.ui.phone.activity.ELoginActivity
import com.lorvevia.ergedd.ui.phone.activity.PhoneNumberVerifyActivity
import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemClickListener
import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemFilter
import com.lorvevia.ergedd.ui.phone.adapter.listener.PlaybackListener
import com.lorvevia.ergedd.ui.phone.adapter.listener.SpanClickListener
import com.lorvevia.ergedd.util.GsonHelper
import com.lorvevia.ergedd.util.LoginUtils
import com.lorvevia.ergedd.util.ToastUtil
import com.lorvevia.ergedd.util.Utility
import com.lorvevia.ergedd.util.WordSpanUtils
import com.lorvevia.ergedd.view.srt.SrtRow
import com.lorvevia.track.TrackSdk
import com.brironix.ergedd.api.ApiClientV2
import com.brironix.ergedd.api.service.MediaApi
import de.greenrobot.event.EventBus
import okhttp3.MediaType
import okhttp3.RequestBody

class PlayerLineAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Index of the row drawn as current; setting it rebinds every row, and that bind sends a
     * collection-status request for the selected row.
     */
    var selectedPosition = 0
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Backing list read by position in binding, click handlers and network callbacks; setData
     * replaces its whole contents.
     */
    val lines = java.util.ArrayList<SrtRow>()

    /**
     * Context set by setData and read by the status, collect and tracking calls; contentType also
     * decides whether words are made tappable.
     */
    private var contentType: String = ""
    private var videoId: String = ""
    private var albumId: String = ""
    private var videoName: String = ""
    private var albumName: String = ""

    /**
     * Receivers for row taps, word taps and reread playback control; each is optional and
     * null-checked before use.
     */
    var itemClickListener: ItemClickListener? = null
    var wordListener: ItemFilter? = null
    var playListener: PlaybackListener? = null
    /**
     * The span whose word was last tapped and the base color it had, kept so the next word tap can
     * repaint it; both are assigned together, so highlightColor is set whenever highlightSpan is.
     */
    private var highlightSpan: Spannable? = null
    private var highlightColor: Int? = null

    /**
     * Replaces the rows and the context in one call; selectedPosition is not reset, so it may
     * point at a different row of the new list.
     */
    fun setData(
        responses: List<SrtRow>,
        contentType: String,
        videoId: String,
        albumId: String,
        videoName: String,
        albumName: String
    ) {
        this.contentType = contentType
        this.videoId = videoId
        this.albumId = albumId
        this.videoName = videoName
        this.albumName = albumName
        lines.clear()
        lines.addAll(responses)
        notifyDataSetChanged()
    }

    /**
     * Toggles isHighlighted on the tapped row and clears it on all others, and resets isExpanded
     * on every row. Tapping row 2 twice marks it, then unmarks it. Only records change, so the
     * views follow on the next bind.
     */
    private fun selectLine(position: Int) {
        if (lines.size > 0) {
            for (i in lines.indices) {
                val line = lines[i]
                if (position == i) {
                    line.isHighlighted = !line.isHighlighted
                } else {
                    line.isHighlighted = false
                }
                line.isExpanded = false
            }
        }
    }

    override fun getItemCount(): Int = lines.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as VH
        val record = lines[position]
        // SPANNABLE lets WordSpanUtils and the word-tap handler add color spans to this text in
        // place.
        vh.lineText.setText(record.primaryText, TextView.BufferType.SPANNABLE)
        // Words become tappable unless contentType is the Chinese label; a new listener object is
        // passed to WordSpanUtils on every bind.
        if (!"中文".equals(contentType)) {
            WordSpanUtils.setOnWordClickListener(object : SpanClickListener {
                override fun onTextSpanClick(
                    word: String,
                    startIndex: Int,
                    endIndex: Int,
                    textStartIndex: Int,
                    span: Spannable,
                    color: Int
                ) {
                    wordListener?.filterItem(word)
                    // Paints the previously tapped span over its full length in its stored base
                    // color, so the old word no longer stands out.
                    if (highlightSpan != null) {
                        highlightSpan?.setSpan(
                            ForegroundColorSpan(highlightColor!!), 0,
                            highlightSpan?.length!!,
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE
                        )
                    }
                    // Base color over the whole line first, then the highlight color over
                    // startIndex..endIndex, so only the tapped word stands out.
                    span.setSpan(ForegroundColorSpan(color), 0, span.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                    val highlightColor = holder.itemView.context.resources.getColor(R.color.color_F6D22F)
                    span.setSpan(ForegroundColorSpan(highlightColor), startIndex, endIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                    highlightSpan = span
                    this@PlayerLineAdapter.highlightColor = color
                }

                override fun updateDrawState(ds: TextPaint) {}
            })
            WordSpanUtils.highlightWords(vh.lineText)
        }
        // LinkMovementMethod is what routes touches on the text to its clickable spans.
        vh.lineText.setMovementMethod(LinkMovementMethod.getInstance())
        val textCn = record.secondaryText
        if (TextUtils.isEmpty(textCn)) {
            vh.lineTextCn.visibility = View.GONE
        } else {
            vh.lineTextCn.text = textCn
            vh.lineTextCn.visibility = View.VISIBLE
        }
        // Marks which line this icon currently shows, so a status reply for another line leaves it alone.
        vh.collectionIcon.tag = record
        // Only the selected row gets the bright colors and a fresh status request; the others are
        // dimmed.
        if (position == selectedPosition) {
            vh.lineText.setTextColor(holder.itemView.context.resources.getColor(R.color.white))
            vh.lineTextCn.setTextColor(holder.itemView.context.resources.getColor(R.color.color_C3C3C3))
            loadCollectionStatus(position, vh.collectionIcon, vh.collectionedIcon)
            vh.lineLayout.isSelected = true
        } else {
            vh.lineText.setTextColor(holder.itemView.context.resources.getColor(R.color.color_727272))
            vh.lineTextCn.setTextColor(holder.itemView.context.resources.getColor(R.color.color_727272))
            vh.moreLayout.visibility = View.GONE
            vh.lineLayout.isSelected = false
        }
        // isHighlighted, toggled in selectLine, decides the extra-actions layout for every row,
        // after the selection branch.
        if (record.isHighlighted) {
            vh.moreLayout.visibility = View.VISIBLE
        } else {
            vh.moreLayout.visibility = View.GONE
        }
        // isVisible holds the collected state last written by a server reply, so recycled views
        // show it without a new request.
        if (record.isVisible) {
            vh.collectionIcon.setImageResource(R.drawable.sentence_collectioned)
            vh.collectionedIcon.visibility = View.VISIBLE
        } else {
            vh.collectionIcon.setImageResource(R.drawable.sentence_uncollection)
            vh.collectionedIcon.visibility = View.INVISIBLE
        }
        // Views are reused, so the reread selection is taken from the record on every bind.
        vh.rereadIcon.setSelected(record.isExpanded)
        holder.itemView.setOnClickListener(vh.rootClickListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_player_line, parent, false)
        return VH(v)
    }

    /**
     * A single view type; every row uses item_player_line.
     */
    override fun getItemViewType(position: Int): Int = 0

    /**
     * Child views are looked up lazily on first access and cached for the life of the holder.
     */
    inner class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val lineLayout: RelativeLayout by lazy { itemView.findViewById(R.id.line_layout) }
        val lineText: TextView by lazy { itemView.findViewById(R.id.line_text) }
        val lineTextCn: TextView by lazy { itemView.findViewById(R.id.line_text_cn) }

        val collectionIcon: ImageView by lazy { itemView.findViewById(R.id.line_collection) }
        val collectionedIcon: ImageView by lazy { itemView.findViewById(R.id.line_collectioned) }

        val moreLayout: LinearLayout by lazy { itemView.findViewById(R.id.line_more_layout) }
        val rereadIcon: ImageView by lazy { itemView.findViewById(R.id.line_reread) }
        /**
         * Selects or deselects the tapped row, then reports the row and its positions to
         * itemClickListener; it is set here and again on every bind.
         */
        val rootClickListener: View.OnClickListener = View.OnClickListener {
            this@PlayerLineAdapter.selectLine(position)
            itemClickListener?.onItemClick(it, lines[position], bindingAdapterPosition, position)
        }

        init {
            itemView.setOnClickListener(rootClickListener)
            // Collecting needs a signed-in user; otherwise the login flow opens and no request is
            // sent.
            collectionIcon.setOnClickListener {
                if (!Utility.isLoggedIn()) {
                    val context = itemView.context
                    this@PlayerLineAdapter.promptLogin(context)
                } else {
                    this@PlayerLineAdapter.toggleCollection(position, collectionIcon, collectionedIcon)
                }
            }
            // Reread acts only while playback runs. A first tap seeks to the row's startTime and
            // marks the icon, and a second tap stops playback and unmarks it. selectLine clears
            // the mark on all rows.
            rereadIcon.setOnClickListener {
                val listener = playListener
                if (null != listener && listener.isPlaying) {
                    val record = lines[position]
                    val expanded = record.isExpanded()
                    if (expanded) {
                        rereadIcon.setSelected(false)
                        listener.onStop()
                    } else {
                        rereadIcon.setSelected(true)
                        listener.seekTo(record.startTime)
                    }
                    record.setExpanded(!expanded)
                }
            }
        }

    }

    /**
     * check if sentence is collected or not
     * @param position
     * @param collectionIcon
     * @param collectionedIcon
     */
    private fun loadCollectionStatus(position: Int, collectionIcon: ImageView, collectionedIcon: ImageView) {
        // Negative positions and positions past the end of lines send no request.
        if (position < 0) {
            return
        }
        if (lines.size > position) {
            val line = lines[position]
            // The server keys a sentence by album, video, startTime divided by 1000 and its text;
            // toggleCollection builds the same values for likeSentence.
            val startTime = line.startTime / 1000
            val secondaryText = if (TextUtils.isEmpty(line.secondaryText)) "" else line.secondaryText
            // Primary text, a newline, then the secondary text, with the literal's indentation
            // removed by trimIndent; single-line texts "Good morning" and "Hello" become those two
            // lines joined by one newline.
            val sentence: String = """
            ${line.primaryText}
            $secondaryText
            """.trimIndent()
            val mediaApi = ApiClientV2.create(MediaApi::class.java)
            mediaApi.getSentenceLikeStatus(albumId, videoId, startTime, sentence).enqueue(object : BaseApiListener<CollectionStatusData>() {
                // A failed lookup counts as not collected. The record is updated even if its view
                // has been recycled, but the views change only while the icon's tag is still this
                // record.
                override fun onApiFailure(errorMessage: ApiErrorMessage?) {
                    line.isVisible = false
                    line.order = 0
                    if (collectionIcon.tag !== line) return
                    collectionIcon.setImageResource(R.drawable.sentence_uncollection)
                    collectionedIcon.visibility = View.INVISIBLE
                }

                override fun onApiSuccess(data: CollectionStatusData?) {
                    val response = data
                    // A null body or isIs_like false counts as not collected; on a like, order
                    // keeps the like id that toggleCollection later sends to remove it.
                    if ((response != null) && response.isIs_like) {
                        line.isVisible = true
                        line.order = response.getLike_id()
                        if (collectionIcon.tag !== line) return
                        collectionIcon.setImageResource(R.drawable.sentence_collectioned)
                        collectionedIcon.visibility = View.VISIBLE
                    } else {
                        line.isVisible = false
                        line.order = 0
                        if (collectionIcon.tag !== line) return
                        collectionIcon.setImageResource(R.drawable.sentence_uncollection)
                        collectionedIcon.visibility = View.INVISIBLE
                    }
                }
            })
        }
    }

    /**
     * Sets the tracking location before the check. It then opens the login screen if the pre-login
     * check succeeds and phone-number verification if it fails, passing 0, 0, true to both.
     */
    private fun promptLogin(context: Context) {
        TrackParams.instance.locationName = "video_login"
        LoginUtils.checkPreLogin(object : LoginUtils.LoginCallback {
            override fun onSuccess() {
                ELoginActivity.startLoginWithOptions(context, 0, 0, true)
            }

            override fun onFailed(msg: String) {
                PhoneNumberVerifyActivity.startWithParams(context, 0, 0, true)
            }

        })
    }

    /**
     * collection and uncollection
     * @param position
     * @param collectionIcon
     * @param collectionedIcon
     */
    private fun toggleCollection(position: Int, collectionIcon: ImageView, collectionedIcon: ImageView) {

        // isVisible picks the direction: a collected row is removed by its stored order id, and an
        // uncollected one is added by album, video, start second and text.
        if (lines.size > position) {
            val line = lines[position]
            val uncollect = line.isVisible
            if (uncollect) {
                val secondaryText = if (TextUtils.isEmpty(line.secondaryText)) "" else line.secondaryText
                val sentence: String = """
                ${line.primaryText}
                $secondaryText
                """.trimIndent()

                // The third tracking value is "0_1" for uncollect and "1_1" for collect; video and
                // album names pass through TrackParams.truncate.
                TrackSdk.onEvent(
                    "function_video",
                    "caption.collect.click",
                    "0_1",
                    "video_" + videoId + "_" + TrackParams.instance.truncate(videoName),
                    "videoalbum_" + albumId + "_" + TrackParams.instance.truncate(albumName),
                    sentence,
                    null
                )

                // The delete request takes a list of keys; here it holds the single like id from
                // order, serialized to JSON by GsonHelper.
                val ids: MutableList<Int> = mutableListOf(line.order)
                val deleteContentData = DeleteContentData()
                deleteContentData.setKeys(ids)
                val body = RequestBody.create(MediaType.parse("application/json"), GsonHelper.toJson2(deleteContentData))
                val mediaApi = ApiClientV2.create(MediaApi::class.java)
                mediaApi.batchUnlikeSentences(body).enqueue(object : BaseApiListener<Int>() {
                    override fun onApiFailure(errorMessage: ApiErrorMessage?) {
                        // Failure only shows the server message and leaves the record unchanged;
                        // an exception thrown by the toast call is printed, not rethrown.
                        try {
                            ToastUtil.showCenterToast(errorMessage?.message)
                        }catch (e:Exception){
                            e.printStackTrace()
                        }
                    }

                    override fun onApiSuccess(data: Int?) {
                        uncollected(data)
                    }

                    // The record is marked uncollected while order keeps its old value. The icon
                    // is redrawn only if it still shows this record, and CollectionChangedEvent is
                    // posted to EventBus subscribers.
                    private fun uncollected(result: Int?) {
                        line.isVisible = false
                        if (collectionIcon.tag === line) {
                            collectionIcon.setImageResource(R.drawable.sentence_uncollection)
                            collectionedIcon.visibility = View.INVISIBLE
                        }
                        EventBus.getDefault().post(CollectionChangedEvent())
                    }
                })
            } else {
                val startTime = line.startTime / 1000
                val secondaryText = if (TextUtils.isEmpty(line.secondaryText)) "" else line.secondaryText
                val sentence: String = """
                ${line.primaryText}
                $secondaryText
                """.trimIndent()

                TrackSdk.onEvent(
                    "function_video",
                    "caption.collect.click",
                    "1_1",
                    "video_" + videoId + "_" + TrackParams.instance.truncate(videoName),
                    "videoalbum_" + albumId + "_" + TrackParams.instance.truncate(albumName),
                    sentence,
                    null
                )

                val mediaApi = ApiClientV2.create(MediaApi::class.java)
                mediaApi.likeSentence(albumId, videoId, startTime, sentence).enqueue(object : BaseApiListener<Int>() {
                    override fun onApiFailure(errorMessage: ApiErrorMessage?) {
                        try {
                            ToastUtil.showCenterToast(errorMessage?.message)
                        }catch (e:Exception){
                            e.printStackTrace()
                        }
                    }

                    override fun onApiSuccess(data: Int?) {
                        collected(data)
                    }

                    // order takes the returned id when present, so a later uncollect can send it;
                    // a null result keeps the previous order.
                    private fun collected(result: Int?) {
                        line.isVisible = true
                        if (result != null) line.order = result
                        if (collectionIcon.tag === line) {
                            collectionIcon.setImageResource(R.drawable.sentence_collectioned)
                            collectionedIcon.visibility = View.VISIBLE
                        }
                        EventBus.getDefault().post(CollectionChangedEvent())
                    }
                })
            }
        }
    }
}
