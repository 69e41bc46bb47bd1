/*
 * Shows albums using a single row type, picking one of two item layouts by screen size.
 * updateItems replaces the whole data set and refreshes it. The first and last rows get 3dp of
 * extra edge padding. A tap on a row goes to itemClickListener with the view, its album and two
 * positions.
 */
package com.lorvevia.ergedd.ui.phone.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.makeramen.roundedimageview.RoundedImageView
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.data.Album
import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemClickListener
import com.lorvevia.ergedd.util.DeviceUtils
import com.lorvevia.ergedd.util.ImageLoader
import com.lorvevia.ergedd.util.Utility

class VideoRecommondAdapter :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val items = ArrayList<Album>()
    var itemClickListener: ItemClickListener? = null

    /**
     * Copies the elements, so later changes to the passed list itself do not reach this adapter.
     */
    fun updateItems(albums: MutableList<Album>) {
        this.items.clear()
        this.items.addAll(albums)
        notifyDataSetChanged()
    }


    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        return 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as VH
        val album: Album = items[position]
        // Holders are recycled, so middle rows must reset padding to zero. The first row gets a
        // 3dp left inset and the last row a 3dp right inset. With only one item, only the left
        // inset applies, because the first branch wins.
        if (position == 0) {
            holder.layout.setPadding(Utility.dp2px(3), 0, 0, 0)
        } else if (position == itemCount - 1) {
            holder.layout.setPadding(0, 0, Utility.dp2px(3), 0)
        } else {
            holder.layout.setPadding(0, 0, 0, 0)
        }

        //加载图片
        ImageLoader.loadImageWithPlaceholderRes(
            album.image_hor,
            holder.icon,
            true,
            R.drawable.default_image_horizontal
        )
        holder.name.text = album.name
        holder.desc.text = album.description
        holder.itemView.setOnClickListener(holder.clickListener)

    }

    /**
     * viewType is ignored because getItemViewType always returns 0.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // 判断大屏
        return if (DeviceUtils.isLargeScreen(parent.context)) {
            // 大屏布局
            val view =
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_category_album_horizontal, parent, false)
            VH(view)
        } else {
            // 竖屏布局
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_video_recommond_album, parent, false)
            VH(view)
        }
    }

    inner class VH(view: View) : RecyclerView.ViewHolder(view) {

        val layout: LinearLayout by lazy { itemView.findViewById(R.id.iv_video_layout)!! }
        val icon: RoundedImageView by lazy { itemView.findViewById(R.id.iv_video)!! }
        val name: TextView by lazy { itemView.findViewById(R.id.tv_video_name)!! }
        val desc: TextView by lazy { itemView.findViewById(R.id.tv_video_desc)!! }
        /**
         * Sends the tapped view, the album at this holder's position, and both
         * bindingAdapterPosition and position.
         */
        val clickListener = View.OnClickListener {
            if (itemClickListener != null) {
                itemClickListener!!.onItemClick(it, items[position], bindingAdapterPosition, position)
            }
        }
        /**
         * Registers the listener once, when the holder is created.
         */
        init {
            itemView.setOnClickListener(clickListener)
        }

    }

}
