/*
 * Lists albums, each row showing the horizontal image, name, episode count and an optional
 * description. Taps go to an optional AlbumItemClickListener. The row layout comes from two
 * checks: whether the main page is in child mode, read from Preferences, and whether the screen is
 * large. appendItems adds only albums not already present, while replaceItems swaps the whole
 * list.
 */
package com.lorvevia.ergedd.ui.phone.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.makeramen.roundedimageview.RoundedImageView
import com.lorvevia.ergedd.Preferences
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.data.Album
import com.lorvevia.ergedd.ui.phone.adapter.listener.AlbumItemClickListener
import com.lorvevia.ergedd.util.DeviceUtils
import com.lorvevia.ergedd.util.ImageLoader
import com.lorvevia.ergedd.view.CommonTextView

class CategoryAlbumAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val items = ArrayList<Album>()
    var listener: AlbumItemClickListener? = null

    override fun getItemViewType(position: Int): Int {
        // Only one view type exists, because the four layouts vary by mode and screen size, not by
        // item.
        return 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var view: View? = null
        // Both checks run only when a holder is created, so holders made before a mode change keep
        // their layout until they are replaced.
        if (Preferences.getInstance(parent.context).isMainPageShowChildMode()) {
            if (DeviceUtils.isLargeScreen(parent.context)) {
                view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_child_category_album_horizontal, parent, false)
            } else {
                view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_child_category_album, parent, false)
            }
        } else {
            if (DeviceUtils.isLargeScreen(parent.context)) {
                view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_category_album_horizontal, parent, false)

            } else {
                view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_category_album, parent, false)

            }

        }
        return VH(view)



    }

    /**
     * Each album is checked with contains, a full scan using equals. Example: with items A, B and
     * d = B, C, only C is added and one redraw follows. A repeat inside d is added only once. A
     * null or empty d, or one that is already all present, changes nothing and sends no notify.
     */
    fun appendItems(d: List<Album>) {
        var update = false

        if (!d.isNullOrEmpty()) {
            d.forEach {
                if (!this.items.contains(it)) {
                    update = true
                    this.items.add(it)
                }
            }
        }
        if (update) {
            notifyDataSetChanged()
        }
    }

    fun replaceItems(d: List<Album>) {
        this.items.clear()
        this.items.addAll(d)

        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as VH
        val item = items[position];
        ImageLoader.loadImageWithPlaceholderRes(
            item.image_hor,
            holder.ivVideo,
            true,
            R.drawable.default_image_horizontal
        )

        holder.tvVideoName.text = item.name
        // For example, a resource_count of 8 shows as 8集.
        holder.ctvCount?.text = "${item.resource_count}集"

        val description = item.description
        // Null and empty count alike, so either one hides the description. The else branch sets it
        // back to VISIBLE, because a recycled row may have been hidden.
        if (TextUtils.isEmpty(description)) {
            holder.tvVideoDesc.visibility = View.GONE
        } else {
            holder.tvVideoDesc?.text = description
            holder.tvVideoDesc.visibility = View.VISIBLE
        }

        holder.itemView.setOnClickListener(holder.clickListener)
    }

    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        val ivVideo by lazy { itemView.findViewById<RoundedImageView>(R.id.iv_video) }
        val tvVideoName by lazy { itemView.findViewById<TextView>(R.id.tv_video_name) }
        val tvVideoDesc by lazy { itemView.findViewById<TextView>(R.id.tv_video_desc) }
        val ctvCount by lazy { itemView.findViewById<CommonTextView>(R.id.ctv_count) }

        /**
         * It reads listener only when tapped, so the listener may be set after rows are bound. It
         * passes the album with both bindingAdapterPosition and position.
         */
        val clickListener = View.OnClickListener { v ->
            listener?.onAlbumClick(
                v,
                items[position],
                bindingAdapterPosition,
                position
            )
        }

        init {
            this.itemView.setOnClickListener(clickListener)
        }
    }
}
