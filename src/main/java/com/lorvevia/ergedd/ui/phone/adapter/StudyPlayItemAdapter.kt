/*
 * Shows a capped list of Album cards, using a horizontal card layout on large screens and, on
 * other screens, a layout with separate video and audio sections. updateItems replaces the whole
 * list and records a layout mode. getItemCount combines that mode with the screen type to limit
 * how many items appear. Binding shows the audio section only for type 2 albums on small screens.
 * Every tap goes to the optional AlbumItemClickListener with the album and its position.
 */
package com.lorvevia.ergedd.ui.phone.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.makeramen.roundedimageview.RoundedImageView
import com.lorvevia.ergedd.AppContext
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.data.Album
import com.lorvevia.ergedd.ui.phone.adapter.listener.AlbumItemClickListener
import com.lorvevia.ergedd.util.DeviceUtils
import com.lorvevia.ergedd.util.ImageLoader

class StudyPlayItemAdapter : RecyclerView.Adapter<StudyPlayItemAdapter.VH>() {
    /**
     * Typed as Any, but onBindViewHolder and the click handler cast each entry to Album, so every
     * element must be an Album.
     */
    private val items = ArrayList<Any>()
    /**
     * This adapter never changes it; it is only forwarded to the click listener with each tap.
     */
    var selectedPosition: Int = 0
    var listener: AlbumItemClickListener? = null
    /**
     * Starts at 1, so before the first updateItems call the count is capped at 3, or at 2 on large
     * screens.
     */
    private var layoutMode = 1

    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        val llVideo by lazy { itemView.findViewById<LinearLayout>(R.id.iv_video_layout) }
        val ivVideo by lazy { itemView.findViewById<RoundedImageView>(R.id.iv_video) }
        val tvVideo by lazy { itemView.findViewById<TextView>(R.id.tv_video) }

        /**
         * These stay null on large screens because they are never looked up there, which is why
         * onBindViewHolder reaches them with safe calls.
         */
        var llAudio: LinearLayout? = null
        var ivAudio: RoundedImageView? = null
        var tvAudio: TextView? = null

        val clickListener = View.OnClickListener {
            // Reads the album at the holder's position when the tap happens, so the listener gets
            // whatever item currently fills that slot.
            listener?.onAlbumClick(it, items[position] as Album, selectedPosition, position)
        }

        init {
            if (!DeviceUtils.isLargeScreen(itemView.context)) {
                llAudio = itemView.findViewById<LinearLayout>(R.id.iv_audio_layout)
                ivAudio = itemView.findViewById<RoundedImageView>(R.id.iv_audio)
                tvAudio = itemView.findViewById<TextView>(R.id.tv_audio)
            }
            itemView.setOnClickListener(clickListener)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        return if (DeviceUtils.isLargeScreen(parent.context)) {
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_study_plan_template3_horizontal, parent, false)
            VH(itemView)
        } else {
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_grade, parent, false)
            VH(itemView)
        }
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val item = items[position] as Album
        // type 为 2 时在非大屏设备上使用 audio 布局
        if (item.type == 2 && !DeviceUtils.isLargeScreen(holder.itemView.context)) {
            holder.llVideo.visibility = View.GONE
            holder.llAudio?.visibility = View.VISIBLE
            ImageLoader.loadImageWithPlaceholderRes(item.image, holder.ivAudio, true, R.drawable.default_image_circle)
            holder.tvAudio?.text = item.name
        } else {
            holder.llVideo.visibility = View.VISIBLE
            holder.llAudio?.visibility = View.GONE
            // Large screens load image_hor with a horizontal placeholder; small screens load image
            // with a vertical placeholder.
            if (DeviceUtils.isLargeScreen(holder.itemView.context)) {
                ImageLoader.loadImageWithPlaceholderRes(item.image_hor, holder.ivVideo, true, R.drawable.default_image_horizontal)
            } else {
                ImageLoader.loadImageWithPlaceholderRes(item.image, holder.ivVideo, true, R.drawable.default_image_vertical)
            }
            holder.tvVideo.text = item.name
        }

        holder.itemView.setOnClickListener(holder.clickListener)
    }

    fun updateItems(d: List<Any>, layoutMode: Int) {
        this.layoutMode = layoutMode
        items.clear()
        items.addAll(d)
        notifyDataSetChanged()
    }

    // 根据展示模式和屏幕类型限制条目数
    override fun getItemCount(): Int {
        // For example, with 10 items mode 2 shows 6 on a phone and 4 on a large screen, and mode 1
        // shows 3 and 2. Any other mode shows all 10, and a list shorter than the cap is shown
        // whole.
        return if (layoutMode == 2) {
            // Uses the application context because no view is available when the count is asked
            // for.
            if (DeviceUtils.isLargeScreen(AppContext.getApplication())) {
                if (items.size > 4) 4 else items.size
            } else {
                if (items.size > 6) 6 else items.size
            }
        } else if (layoutMode == 1) {
            if (DeviceUtils.isLargeScreen(AppContext.getApplication())) {
                if (items.size > 2) 2 else items.size
            } else {
                if (items.size > 3) 3 else items.size
            }
        } else items.size
    }
}
