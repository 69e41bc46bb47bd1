/*
 * Binds the videos of one section into cards showing rank, thumbnail, duration, name, word count,
 * first tag and speech speed. Selection is a single video id. setVideos and setSelectedVideoId set
 * it, updateSelectedVideo sets it and rebinds one position, and clicking a card sets it to that
 * card's video. A click sends the video id, its album id, the outer row position and the card
 * position to the shared OnPathItemClickListener, then records this adapter as
 * PathFragment.currentItemAdapter. Large screens inflate a different card layout from other
 * devices.
 */
package com.lorvevia.ergedd.ui.phone.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.makeramen.roundedimageview.RoundedImageView
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.data.Video
import com.lorvevia.ergedd.ui.phone.fragment.PathFragment
import com.lorvevia.ergedd.util.DeviceUtils
import com.lorvevia.ergedd.util.Utility as AppUtils
import com.lorvevia.ergedd.util.ImageLoader
import com.lorvevia.ergedd.view.CommonTextView
import listener.OnPathItemClickListener

class PathItemAdapter : RecyclerView.Adapter<PathItemAdapter.VH>() {

    /**
     * Entries are cast to Video both on bind and in the click listener.
     */
    private val items = ArrayList<Any>()
    var itemClickListener: OnPathItemClickListener? = null
    private var selectedVideoId = 0
    /**
     * Index of the PathAdapter row that owns this adapter, set by PathAdapter before setVideos.
     */
    private var albumPosition = 0

    fun getAlbumPosition(): Int {
        return albumPosition
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        if (DeviceUtils.isLargeScreen(parent.context)) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_path_album_horizontal, parent, false)
            return VH(this, view)
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_path_album, parent, false)
            return VH(this, view)
        }
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        // The rank is one-based, so position 0 shows "1".
        holder.ctvRankCount?.text = "${position + 1}"
        val video = items[position] as Video
        //设置图片
        ImageLoader.loadImageWithPlaceholderRes(
            video.image,
            holder.ivPath,
            true,
            R.drawable.default_image_horizontal
        )
        //设置视频时长
        holder.ctvVideoDuration?.text = AppUtils.formatDuration(video.duration.toInt())
        //设置视频名称
        holder.tvVideoName?.text = video.name
        //设置单词词汇
        val word = video.card_count
        // A card_count of 12 shows "12" followed by the path_video_word_text string. Zero or
        // negative counts hide the whole row.
        if (word > 0) {
            holder.tvVideoWord?.text = "$word" + holder.itemView.context.getString(R.string.path_video_word_text)
            holder.llVideoWord.visibility = View.VISIBLE
        } else {
            holder.llVideoWord.visibility = View.GONE
        }
        //课程主题
        var scheme = ""
        // Only the first tag's name is used. A null or empty tag list, or a blank first name,
        // hides the topic row.
        if (video.tags != null && video.tags.isNotEmpty()) {
            scheme = video.tags[0].name
        }
        if (TextUtils.isEmpty(scheme)) {
            holder.llVideoScheme.visibility = View.GONE
        } else {
            holder.tvVideoScheme?.text = scheme
            holder.llVideoScheme.visibility = View.VISIBLE
        }

        //视频语速描述
        val srtSpeedDesc = video.srt_speed_desc
        val srtSpeed = video.srt_speed
        // The speed is truncated with toInt, so a srt_speed of 118.7 shows the description
        // followed by "（118词/分）". An empty description hides the row even when a speed is present.
        if (TextUtils.isEmpty(srtSpeedDesc)) {
            holder.llVideoSpeachSpeed.visibility = View.GONE
        } else {
            holder.llVideoSpeachSpeed.visibility = View.VISIBLE
            holder.tvVideoSpeachSpeed.text = srtSpeedDesc + "（" + srtSpeed.toInt() + "词/分）"
        }
        //是否为选中状态
        if (selectedVideoId == video.id) {
            holder.ctvLastPlay.visibility = View.VISIBLE
            holder.ivVideoLayout.isSelected = true
            holder.ivVideoLayout.setPadding(
                AppUtils.dp2px(3),
                AppUtils.dp2px(3),
                AppUtils.dp2px(3),
                AppUtils.dp2px(3)
            )
        } else {
            holder.ivVideoLayout.isSelected = false
            holder.ctvLastPlay.visibility = View.GONE
            holder.ivVideoLayout.setPadding(
                AppUtils.dp2px(0),
                AppUtils.dp2px(0),
                AppUtils.dp2px(0),
                AppUtils.dp2px(0)
            )
        }
        // Reattaches the same listener object already set in init.
        holder.itemView.setOnClickListener(holder.clickListener)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Triggers no notify, so cards already on screen keep their look until they are rebound.
     */
    fun setSelectedVideoId(selectedId: Int) {
        selectedVideoId = selectedId
    }

    fun setVideos(list: List<Any>, selectedId: Int) {
        selectedVideoId = selectedId
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    fun setAlbumPosition(albumPosition: Int) {
        this.albumPosition = albumPosition
    }

    /**
     * Only adapterPosition is rebound, so the card that was selected before keeps its highlight
     * until it is rebound too.
     */
    fun updateSelectedVideo(selectedId: Int, adapterPosition: Int) {
        selectedVideoId = selectedId
        notifyItemChanged(adapterPosition)
    }

    /**
     * pathItemAdapter is this same adapter instance, captured so a click can publish it to
     * PathFragment.
     */
    inner class VH(pathItemAdapter: PathItemAdapter, itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivVideoLayout: RelativeLayout by lazy {
            itemView.findViewById(R.id.iv_video_layout)
        }
        val ivPath: RoundedImageView by lazy {
            itemView.findViewById(R.id.iv_path)
        }
        val ctvVideoDuration: CommonTextView by lazy {
            itemView.findViewById(R.id.ctv_video_duration)
        }
        val pathContentLayout: LinearLayout by lazy {
            itemView.findViewById(R.id.path_content_layout)
        }
        val tvVideoName: TextView by lazy {
            itemView.findViewById(R.id.tv_video_name)
        }
        val llVideoWord: LinearLayout by lazy {
            itemView.findViewById(R.id.ll_video_word)
        }
        val tvVideoWord: TextView by lazy {
            itemView.findViewById(R.id.tv_video_word)
        }
        val llVideoScheme: LinearLayout by lazy {
            itemView.findViewById(R.id.ll_video_scheme)
        }
        val tvVideoScheme: TextView by lazy {
            itemView.findViewById(R.id.tv_video_scheme)
        }
        val llVideoSpeachSpeed: LinearLayout by lazy {
            itemView.findViewById(R.id.ll_video_speach_speed)
        }
        val tvVideoSpeachSpeed: TextView by lazy {
            itemView.findViewById(R.id.tv_video_speach_speed)
        }
        val ctvLastPlay: CommonTextView by lazy {
            itemView.findViewById(R.id.ctv_last_play)
        }
        val ctvRankCount: CommonTextView by lazy {
            itemView.findViewById(R.id.ctv_rank_count)
        }
        val clickListener = View.OnClickListener {
            // The holder's current adapter position indexes items for the id, the album id and the
            // reported card position.
            val clickedPosition = position
            itemClickListener?.onItemClick(it,
                (items[clickedPosition] as Video).id,
                    (items[clickedPosition] as Video).albumId, albumPosition, clickedPosition)

            // The selection changes without a notify, so the highlight moves only on a later
            // rebind or an updateSelectedVideo call.
            selectedVideoId = (items[clickedPosition] as Video).id
            PathFragment.currentItemAdapter = pathItemAdapter
        }

        /**
         * Attaches the listener once at creation, and onBindViewHolder assigns the same listener
         * again.
         */
        init {
            itemView.setOnClickListener(clickListener)
        }
    }
}
