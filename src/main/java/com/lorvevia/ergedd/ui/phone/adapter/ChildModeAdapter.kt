/*
 * Shows albums as cover cards with a title, optional progress text and a last-played badge, and
 * forwards taps to a listener. Items arrive through setAlbums, which replaces the list, or through
 * appendAlbums, which adds only albums not yet present. The card layout is chosen by screen size
 * when a holder is created. Every bind rebuilds the card's layout params, so the first and last
 * cards get wider outer margins than the cards between them.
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
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.makeramen.roundedimageview.RoundedImageView
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.data.Album
import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemClickListener
import com.lorvevia.ergedd.util.DeviceUtils
import com.lorvevia.ergedd.util.ImageLoader
import com.lorvevia.ergedd.util.Utility

class ChildModeAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val items = arrayListOf<Album>()
    var extraAlbums = arrayListOf<Album>()
    var listener: ItemClickListener? = null

    fun setAlbums(newItems: List<Album>) {
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    /**
     * Skips any album already in the list by equals, including repeats inside newItems, and
     * redraws only when at least one album was added. For example, items [A, B] with newItems [B,
     * C, C] become [A, B, C]. Each check scans the whole list.
     */
    fun appendAlbums(newItems: List<Album>) {
        var needUpdate = false
        if (newItems.isNotEmpty()) {
            for (album in newItems) {
                if (!items.contains(album)) {
                    items.add(album)
                    needUpdate = true
                }
            }
        }
        if (needUpdate) {
            notifyDataSetChanged()
        }
    }

    inner class VH(itemView: View) : ViewHolder(itemView) {
        val childLayout by lazy { itemView.findViewById<RelativeLayout>(R.id.child_layout) }
        val cover by lazy { itemView.findViewById<RoundedImageView>(R.id.iv_video) }
        val titleText by lazy { itemView.findViewById<TextView>(R.id.tv_video) }
        val lastPlayLayout by lazy { itemView.findViewById<LinearLayout>(R.id.ll_last_play) }
        val progressText by lazy { itemView.findViewById<TextView>(R.id.tv_progress) }

        val clickListener = View.OnClickListener { view ->
            onItemClick(view)
        }

        init {
            // Only the cover is wired here; onBindViewHolder later puts the same listener on the
            // whole row as well.
            cover.setOnClickListener(clickListener)
        }

        fun onItemClick(view: View) {
            listener?.onItemClick(view, items[position], bindingAdapterPosition, position)
        }
    }

    override fun getItemViewType(position: Int): Int {
        return 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (DeviceUtils.isLargeScreen(parent.context)) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_collection_album_child_horizontal, parent, false)
            return VH(
                view
            )
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_collection_album_child, parent, false)
            return VH(
                view
            )
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as VH
        val album = items[position]
        // New params are built on every bind because the margins depend on position, and recycled
        // holders would otherwise keep an old row's margins.
        val lp = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL)
        // Margins of neighbouring cards add up. On large screens the inner gaps are 10 + 10 = 20dp
        // with 40dp at the ends; otherwise they are 22 + 22 = 44dp with 28dp at the ends. With a
        // single album, position 0 is also the last, and the first branch wins, so that card gets
        // the first-item margins.
        if (DeviceUtils.isLargeScreen(holder.itemView.context)) {
            if (position == 0) {
                lp.leftMargin = Utility.dp2px(40)
                lp.rightMargin = Utility.dp2px(10)
            } else if (position == itemCount - 1) {
                lp.leftMargin = Utility.dp2px(10)
                lp.rightMargin = Utility.dp2px(40)
            } else {
                lp.leftMargin = Utility.dp2px(10)
                lp.rightMargin = Utility.dp2px(10)
            }
        } else {
            if (position == 0) {
                lp.leftMargin = Utility.dp2px(28)
                lp.rightMargin = Utility.dp2px(22)
            } else if (position == itemCount - 1) {
                lp.leftMargin = Utility.dp2px(22)
                lp.rightMargin = Utility.dp2px(28)
            } else {
                lp.leftMargin = Utility.dp2px(22)
                lp.rightMargin = Utility.dp2px(22)
            }
        }
        viewHolder.childLayout.layoutParams = lp
        // Each optional view is explicitly shown or hidden on every bind, so recycled holders do
        // not keep the previous album's state.
        if (!TextUtils.isEmpty(album.progress_text)) {
            viewHolder.progressText.text = album.progress_text
            viewHolder.progressText.visibility = View.VISIBLE
        } else {
            viewHolder.progressText.visibility = View.GONE
        }
        if (album.isLastPlay) {
            viewHolder.lastPlayLayout.visibility = View.VISIBLE
        } else {
            viewHolder.lastPlayLayout.visibility = View.GONE
        }
        // Loads the cover with the vertical default drawable given as the placeholder resource.
        ImageLoader.loadImageWithPlaceholderRes(
            album.image, viewHolder.cover, true, R.drawable.default_image_vertical
        )
        viewHolder.titleText.text = album.name
        holder.itemView.setOnClickListener(viewHolder.clickListener)
    }

    override fun getItemCount(): Int {
        return items.count()
    }
}
