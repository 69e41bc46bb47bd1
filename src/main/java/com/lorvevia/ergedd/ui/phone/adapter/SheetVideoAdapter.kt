/*
 * Shows a numbered list of playlist albums, each row with a cover, an optional name, description
 * and subtitle, and an episode count. setItems replaces the whole list and redraws every row.
 * onCreateViewHolder picks a wider row layout on large screens, and onBindViewHolder fills the row
 * from the SheetAlbumBean at that index. Tapping a row opens that album's video page through
 * UrlRouter and records a tracking event.
 */
package com.lorvevia.ergedd.ui.phone.adapter

import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.makeramen.roundedimageview.RoundedImageView
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.data.SheetAlbumBean
import com.lorvevia.ergedd.router.UrlRouter
import com.lorvevia.ergedd.track.TrackParams
import com.lorvevia.ergedd.util.DeviceUtils
import com.lorvevia.ergedd.util.ImageLoader
import com.lorvevia.ergedd.util.Utility
import com.lorvevia.ergedd.view.CommonTextView
import com.lorvevia.track.TrackSdk

class SheetVideoAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(){
    /**
     * Elements are held as Any, but onBindViewHolder and the click handler cast each one to
     * SheetAlbumBean, so any other element type fails when its row is bound or tapped.
     */
    val items = arrayListOf<Any>()

    @SuppressLint("NotifyDataSetChanged")
    fun setItems(lists: List<Any>) {
        items.clear()
        items.addAll(lists)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as VH
        val bean = items[position] as SheetAlbumBean
        ImageLoader.loadImageWithPlaceholderRes(bean.image_ver, holder.coverImage, true, R.drawable.default_image_vertical)
        // An empty or null text field hides its view rather than leaving a blank gap. The VISIBLE
        // branch is needed because a recycled holder may have been hidden by an earlier row.
        if (TextUtils.isEmpty(bean.name)) {
            holder.nameText.visibility = View.GONE
        } else {
            holder.nameText.visibility = View.VISIBLE
            holder.nameText.text = bean.name
        }

        if (TextUtils.isEmpty(bean.description)) {
            holder.descText.visibility = View.GONE
        } else {
            holder.descText.visibility = View.VISIBLE
            holder.descText.text = bean.description
        }

        if (TextUtils.isEmpty(bean.introduce_text)) {
            holder.subtitleText.visibility = View.GONE
        } else {
            holder.subtitleText.visibility = View.VISIBLE
            holder.subtitleText.text = bean.introduce_text
        }

        // The count is rendered as the number followed by the 集 suffix, so a resource_count of 12
        // shows "12集".
        holder.countView.text = "${bean.resource_count}集"
        // Row numbers are one-based, so position 0 shows "1".
        holder.numberText.text = "${position + 1}"
        holder.itemView.setOnClickListener(holder.clickListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Both layouts must contain every id that VH looks up, because the same holder class
        // serves either one.
        if (DeviceUtils.isLargeScreen(parent.context)) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_sheet_video_horizontal, parent, false)
            return VH(view)
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_sheet_video, parent, false)
            return VH(view)
        }
    }

    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Each view is looked up on first access and then cached for the life of the holder.
         */
        val coverImage: RoundedImageView by lazy {
            itemView.findViewById(R.id.iv_video)
        }
        val nameText: TextView by lazy {
            itemView.findViewById(R.id.tv_video_name)
        }
        val countView: CommonTextView by lazy {
            itemView.findViewById(R.id.ctv_count)
        }
        val numberText: TextView by lazy {
            itemView.findViewById(R.id.tv_number)
        }
        val descText: TextView by lazy {
            itemView.findViewById(R.id.tv_video_desc)
        }
        val subtitleText: TextView by lazy {
            itemView.findViewById(R.id.tv_video_subtitle)
        }

        val clickListener = View.OnClickListener {
            onItemClick()
        }

        init {
            itemView.setOnClickListener(clickListener)
        }

        private fun onItemClick() {
            Utility.preventRepeatClick(itemView)
            // The row index is read at tap time, so the opened album matches whatever the recycled
            // row is showing now.
            val data = items[position] as SheetAlbumBean
            UrlRouter.openUrl("hlerge://hula.com/home/video?videoId=0&albumId=${data.id}")
            // With TrackParams as the receiver, the event label joins count and the truncated
            // dataFrom with an underscore, and lastView is then set to "sheet".
            TrackParams.run {
                TrackSdk.onEvent("sheet", "sheet.play.playlsit.click", null, null, "sheet", count.toString() + "_" + truncate(dataFrom), null)
                lastView = "sheet"
            }
        }
    }

    override fun getItemViewType(position: Int): Int = 0
}
