/*
 * Feeds a RecyclerView of video album cards, inflating a horizontal layout on large screens.
 * setAlbums replaces the list and redraws it. onBindViewHolder fills in the image, name, episode
 * count and a description line for each card. A click passes the album, tabIndex and position to
 * onItemClickListener. tabIndex is set by the caller and is only forwarded on click.
 */
package com.lorvevia.ergedd.ui.phone.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.makeramen.roundedimageview.RoundedImageView
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.data.Album
import com.lorvevia.ergedd.ui.phone.adapter.listener.AlbumItemClickListener
import com.lorvevia.ergedd.util.DeviceUtils
import com.lorvevia.ergedd.util.ImageLoader
import com.lorvevia.ergedd.view.CommonTextView

class StudyPlanVideoAdapter : RecyclerView.Adapter<StudyPlanVideoAdapter.VH>() {
    /**
     * Private list that changes only through setAlbums.
     */
    private val albums: ArrayList<Album> = ArrayList<Album>()
    var onItemClickListener: AlbumItemClickListener? = null
    var tabIndex: Int = 0;

    override fun onBindViewHolder(holder: VH, position: Int) {
        val item = albums[position]
        ImageLoader.loadImageWithPlaceholderRes(
            item.image_hor,
            holder.videoImage, true, R.drawable.default_image_horizontal
        )
        // An empty or null name hides the title view rather than showing blank text.
        if (TextUtils.isEmpty(item.name)) {
            holder.nameView.visibility = View.GONE
        } else {
            holder.nameView.visibility = View.VISIBLE
            holder.nameView.text = item.name
        }
        // Appends the 集 suffix to the count, so a resource_count of 12 shows as 12集.
        holder.countView.text = item.resource_count.toString() + "集"
        val desc: String? = item.description
        val speedText: String? = item.speed_text
        // Builds the description line from description and speed_text. If both are empty, the view
        // is hidden. If only one is present, it is shown alone. If both are present, they are
        // joined by two spaces, so A and B give "A  B".
        if (TextUtils.isEmpty(desc)) {
            if (TextUtils.isEmpty(speedText)) {
                holder.descView.visibility = View.GONE
            } else {
                holder.descView.visibility = View.VISIBLE
                holder.descView.text = speedText
            }
        } else if (TextUtils.isEmpty(speedText)) {
                holder.descView.visibility = View.VISIBLE
                holder.descView.text = desc
            } else {
                holder.descView.visibility = View.VISIBLE
                holder.descView.text = desc + "  " + speedText
            }
        // Sets the holder's listener again on every bind; it is the same instance attached in
        // init.
        holder.itemView.setOnClickListener(holder.clickListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        if (DeviceUtils.isLargeScreen(parent.context)) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_home_video_horizontal, parent, false)
            return VH(view)
        }
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_home_video, parent, false)
        return VH(view)
    }

    /**
     * Copies the given elements into albums, so later changes to the caller's list do not reach
     * the adapter until setAlbums is called again.
     */
    fun setAlbums(albums: List<Album>) {
        this.albums.clear()
        this.albums.addAll(albums)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return albums.size
    }

    inner class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val videoImage by lazy { itemView.findViewById<RoundedImageView>(R.id.iv_video) }
        val nameView by lazy { itemView.findViewById<TextView>(R.id.tv_video_name) }
        val countView by lazy { itemView.findViewById<CommonTextView>(R.id.ctv_count) }
        val descView by lazy { itemView.findViewById<TextView>(R.id.tv_video_desc) }
        /**
         * Looks up the album when the card is clicked rather than at bind time, and does nothing
         * if no listener is set.
         */
        val clickListener = View.OnClickListener { v ->
            onItemClickListener?.onAlbumClick(
                v,
                albums[position],
                tabIndex,
                position
            )

        }

        init {
            itemView.setOnClickListener(clickListener)
        }
    }

}
