/*
 * Shows albums as ranking cards. setItems replaces the contents, and onCreateViewHolder chooses a
 * large-screen or regular layout. onBindViewHolder fills in the cover, episode count, name and a
 * description line for each album. The first row gets extra left padding and the last row extra
 * right padding. Clicks go from each row's root view to itemClickListener.onAlbumClick together
 * with the current rankStyle value.
 */
package com.lorvevia.ergedd.ui.phone.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.makeramen.roundedimageview.RoundedImageView
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.data.Album
import com.lorvevia.ergedd.ui.phone.adapter.listener.AlbumItemClickListener
import com.lorvevia.ergedd.util.DeviceUtils
import com.lorvevia.ergedd.util.ImageLoader
import com.lorvevia.ergedd.util.Utility

class RankListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var itemClickListener: AlbumItemClickListener? = null
    /**
     * The adapter does not read this value except to pass it unchanged to onAlbumClick.
     */
    var rankStyle =0;
    val items: MutableList<Album> = ArrayList()
    /**
     * Copies d into the adapter's own list and redraws every card; an empty d clears the list.
     */
    fun setItems(d: List<Album>) {
        items.clear()
        items.addAll(d)
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int) = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (DeviceUtils.isLargeScreen(parent.context)) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_rank_list_horizontal, parent, false)
            VH(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_rank_list, parent, false)
            VH(view)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as VH
        // The first row gets left padding of 20dp on large screens or 6dp otherwise. The last row
        // gets right padding of 40dp or 17dp, and every other row gets none. With a single item,
        // position 0 matches the first branch, so that card gets only the left padding. Every
        // branch sets all four sides, so a recycled holder drops the padding from its earlier
        // position.
        if (position==0) {
            if (DeviceUtils.isLargeScreen(holder.itemView.context)) {
                vh.llVideoLayout.setPadding(Utility.dp2px(20), 0,0,0)
            }else{
                vh.llVideoLayout.setPadding(Utility.dp2px(6), 0,0,0)
            }
        } else if(position==itemCount-1){
            if (DeviceUtils.isLargeScreen(holder.itemView.context)) {
                vh.llVideoLayout.setPadding(0, 0, Utility.dp2px(40),0)
            }else{
                vh.llVideoLayout.setPadding(0, 0, Utility.dp2px(17),0)
            }
        }else{
            vh.llVideoLayout.setPadding(0,0,0,0)
        }
        // The cover is loaded from image_hor, with the horizontal default drawable shown as the
        // placeholder.
        val album = items[position]
        ImageLoader.loadImageWithPlaceholderRes(album.image_hor, vh.ivVideo, true,R.drawable.default_image_horizontal)
        // Shows the count followed by a suffix character, so a resource_count of 12 shows as
        // "12集".
        vh.ctvCount.text = album.resource_count.toString() + "集"
        // A null or empty name hides the title so it takes no space. The other branch sets VISIBLE
        // again, so a recycled row shows its title once more.
        if (TextUtils.isEmpty(album.name)) {
            vh.tvVideoName.visibility = View.GONE
        } else {
            vh.tvVideoName.visibility = View.VISIBLE
            vh.tvVideoName.text = album.name
        }
        val description = album.description
        val speedText = album.speed_text
        // There are four cases. If both texts are empty, the line is hidden. If only one is
        // present, that one is shown. If both are present, they are joined with two spaces, so
        // "Top picks" and "2x" give "Top picks  2x".
        if (TextUtils.isEmpty(description)) {
            if (TextUtils.isEmpty(speedText)) {
                vh.tvVideoDesc?.visibility = View.GONE
            } else {
                vh.tvVideoDesc?.visibility = View.VISIBLE
                vh.tvVideoDesc?.text = speedText
            }
        } else {
            if (TextUtils.isEmpty(speedText)) {
                vh.tvVideoDesc?.visibility = View.VISIBLE
                vh.tvVideoDesc?.text = description
            } else {
                vh.tvVideoDesc?.visibility = View.VISIBLE
                val showText = description + "  " + speedText
                vh.tvVideoDesc?.text = showText
            }
        }
        // Assigns the same listener object that VH's init already attached to this root view.
        holder.itemView.setOnClickListener(vh.clickListener)
    }

    override fun getItemCount() = items.size

    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        val llVideoLayout: LinearLayout by lazy { view.findViewById(R.id.iv_video_layout) }
        val ivVideo: RoundedImageView by lazy { view.findViewById(R.id.iv_video) }
        val tvVideoName: TextView by lazy { view.findViewById(R.id.tv_video_name) }
        val tvVideoDesc: TextView by lazy { view.findViewById(R.id.tv_video_desc) }
        val ctvCount: TextView by lazy { view.findViewById(R.id.ctv_count) }
        val clickListener = View.OnClickListener { v -> onItemClick(this@RankListAdapter, this, v) }

        init {
            view.setOnClickListener(clickListener)
        }
    }

    private fun onItemClick(
            adapter: RankListAdapter,
            holder: VH,
            view: View
    ) {
        if (adapter.itemClickListener != null) {
            // The album is read at the holder's current position when the click happens, and the
            // last argument passes that same position. Nothing is sent when no listener is set.
            adapter.itemClickListener!!.onAlbumClick(view, adapter.items[holder.position],adapter.rankStyle, holder.position)
        }
    }
}
