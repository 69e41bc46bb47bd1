/*
 * Shows one album section as a header row followed by item rows. Position 0 is bound from the
 * album property, and each later position p is bound from items[p - 1]. The row count, header
 * included, is capped at 3 in displayMode 4 and at 5 in every other mode, so any further items are
 * never shown. On large screens, chosen by DeviceUtils.isLargeScreen, the adapter uses horizontal
 * layouts with no description view. Taps on any row go to itemClickListener together with
 * sectionType and the row position.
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

class StudyPlayItem3Adapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val items = arrayListOf<Album>()

    /**
     * The header uses view type 1, and every other row uses view type 0.
     */
    private val headerViewType = 1

    var sectionType = 0
    var album: Album? = null

    /**
     * Only the value 4 changes behaviour, by lowering the row cap in getItemCount.
     */
    var displayMode = 1

    var itemClickListener: AlbumItemClickListener? = null
    /**
     * album feeds the header row, and d feeds the rows below it. displayMode is stored before the
     * redraw, so the new row cap takes effect at once.
     */
    fun setData(d: List<Album>, album: Album, displayMode: Int) {
        this.displayMode = displayMode
        this.album = album
        items.clear()
        items.addAll(d)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        // The extra 1 counts the header. Example: 6 items in mode 4 give size 7, capped to 3 rows,
        // which is the header plus the first 2 items. An empty list gives a single header row.
        val size = items.size + 1
        when (displayMode) {
            4 -> {
                return if (size > 3) {
                    3
                } else {
                    size
                }
            }
            else -> {
                return if (size > 5) {
                    5
                } else {
                    size
                }
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        if (position == 0) {
            return headerViewType
        }
        return 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        if (holder.itemViewType == headerViewType) {
            holder as StudyItemHeaderHolder
            // Large screens load the album's image with the vertical placeholder; other screens
            // load image_hor with the horizontal one.
            if (DeviceUtils.isLargeScreen(holder.itemView.context)) {
                ImageLoader.loadImageWithPlaceholderRes(album?.image, holder.coverImage, true, R.drawable.default_image_vertical)
            } else {
                ImageLoader.loadImageWithPlaceholderRes(album?.image_hor, holder.coverImage, true, R.drawable.default_image_horizontal)
            }
            if (TextUtils.isEmpty(album?.name)) {
                // An empty name keeps its space on large screens (INVISIBLE) but collapses on
                // other screens (GONE).
                holder.titleView.visibility = if (DeviceUtils.isLargeScreen(holder.itemView.context)) View.INVISIBLE else View.GONE
            } else {
                holder.titleView.visibility = View.VISIBLE
                holder.titleView.text = album?.name
            }
            // descView exists only on screens that are not large, so the description is handled
            // only there, and the ?. calls cover the null case.
            if (!DeviceUtils.isLargeScreen(holder.itemView.context)) {
                if (TextUtils.isEmpty(album?.description)) {
                    holder.descView?.visibility = View.GONE
                } else {
                    holder.descView?.visibility = View.VISIBLE
                    holder.descView?.text = album?.description
                }
            }
        } else {
            holder as VH
            // Subtracts 1 to skip the header row.
            val album = items[position - 1]
            ImageLoader.loadImageWithPlaceholderRes(album.image_hor, holder.coverImage, true, R.drawable.default_image_horizontal)
            if (TextUtils.isEmpty(album.name)) {
                holder.titleView.visibility = if (DeviceUtils.isLargeScreen(holder.itemView.context)) View.INVISIBLE else View.GONE
            } else {
                holder.titleView.visibility = View.VISIBLE
                holder.titleView.text = album.name
            }
            if (!DeviceUtils.isLargeScreen(holder.itemView.context)) {
                if (TextUtils.isEmpty(album.description)) {
                    holder.descView?.visibility = View.GONE
                } else {
                    holder.descView?.visibility = View.VISIBLE
                    holder.descView?.text = album.description
                }
            }
            holder.itemView.setOnClickListener(holder.clickListener)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == headerViewType) {
            if (DeviceUtils.isLargeScreen(parent.context)) {
                // The header layout depends on screen size; both layouts must provide the ids that
                // StudyItemHeaderHolder looks up.
                return object : StudyItemHeaderHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_study_plan_header_horizontal, parent, false)) {}
            }
            return object : StudyItemHeaderHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_study_plan_header, parent, false)) {}
        }
        if (DeviceUtils.isLargeScreen(parent.context)) {
            return VH(LayoutInflater.from(parent.context).inflate(R.layout.item_study_plan_template3_horizontal, parent, false))
        }
        return VH(LayoutInflater.from(parent.context).inflate(R.layout.item_study_plan_template3, parent, false))
    }

    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        val coverImage: RoundedImageView by lazy { itemView.findViewById(R.id.iv_video) }
        val titleView: TextView by lazy { itemView.findViewById(R.id.tv_video) }
        /**
         * Looked up only on screens that are not large; otherwise it stays null.
         */
        var descView: TextView? = null

        val clickListener = View.OnClickListener { view ->
            onItemClick(view)
        }

        init {
            if (!DeviceUtils.isLargeScreen(itemView.context)) {
                descView = itemView.findViewById(R.id.tv_video_desc)
            }
            itemView.setOnClickListener(clickListener)
        }

        private fun onItemClick(view: View) {
            // The position passed on is the row index with the header counted, while the item
            // comes from index position - 1.
            itemClickListener?.onAlbumClick(view, items[position - 1], sectionType, position)
        }
    }

    open inner class StudyItemHeaderHolder(view: View) : RecyclerView.ViewHolder(view) {
        val coverImage: RoundedImageView by lazy { itemView.findViewById(R.id.iv_header_video) }
        val titleView: TextView by lazy { itemView.findViewById(R.id.tv_header_video_name) }
        var descView: TextView? = null

        private val clickListener = View.OnClickListener { view: View? -> onHeaderClick(view) }

        init {
            if (!DeviceUtils.isLargeScreen(itemView.context)) {
                descView = itemView.findViewById(R.id.tv_header_video_desc)
            }
            itemView.setOnClickListener(clickListener)
        }

        private fun onHeaderClick(view: View?) {
            // Passes the section's album, which is null until setData has been called.
            itemClickListener?.onAlbumClick(view, album, sectionType, position)
        }

    }

}
