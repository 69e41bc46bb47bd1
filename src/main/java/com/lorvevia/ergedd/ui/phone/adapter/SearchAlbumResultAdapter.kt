/*
 * Lists album search results. addItems appends new albums, setItems replaces the list and clear
 * empties it. onBindViewHolder loads each album's cover and name, gives the final row its own
 * margins and restores the layout's original params on every other row. Clicks from a row's root
 * view reach itemClickListener.onAlbumClick with the album at the holder's position.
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
import com.lorvevia.ergedd.ui.phone.adapter.listener.AlbumItemClickListener
import com.lorvevia.ergedd.util.DeviceUtils
import com.lorvevia.ergedd.util.ImageLoader
import com.lorvevia.ergedd.util.Utility

class SearchAlbumResultAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var itemClickListener: AlbumItemClickListener? = null
    val items: MutableList<Album> = ArrayList()

    /**
     * Appends only albums not already in the list, as judged by List.contains and therefore by
     * Album's equals. Duplicates inside d are skipped after the first copy is added. An empty d
     * returns at once, and a refresh happens only if something was added. For example, [A,B] plus
     * [B,C,C] becomes [A,B,C] with one refresh.
     */
    fun addItems(d: List<Album>) {
        var isAddItem = false
        if(d.isEmpty())
            return
        for (album in d) {
            if (items.contains(album)) {
                continue
            }
            items.add(album)
            isAddItem = true
        }
        if (isAddItem)
            notifyDataSetChanged()
    }
    /**
     * Empties the list and redraws, leaving itemClickListener in place.
     */
    fun clear(){
        items.clear()
        notifyDataSetChanged()
    }
    /**
     * Unlike addItems, this keeps duplicates and notifies even when d is empty.
     */
    fun setItems(d: List<Album>) {
        items.clear()
        items.addAll(d)
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int) = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (DeviceUtils.isLargeScreen(parent.context)) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_search_result_horizontal, parent, false)
            VH(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_search_result, parent, false)
            VH(view)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as VH
        val album = items[position]
        ImageLoader.loadImageWithPlaceholderRes(album.image_hor, vh.ivVideo, true, R.drawable.default_image_horizontal)
        vh.tvVideoName.text = album.name
        // Only the last row gets special margins here; other rows keep those of the layout. On large screens they are 8dp at the sides
        // and 30dp top and bottom. Otherwise they are 7dp at the sides, 10dp at the top and 30dp
        // at the bottom.
        if (position == items.size - 1) {
            // set layout paramns
            val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

            // set params
            if (DeviceUtils.isLargeScreen(holder.itemView.context)) {
                params.leftMargin = Utility.dp2px(8)
                params.rightMargin = Utility.dp2px(8)
                params.topMargin = Utility.dp2px(30)
                params.bottomMargin = Utility.dp2px(30)
            } else {
                params.leftMargin = Utility.dp2px(7)
                params.rightMargin = Utility.dp2px(7)
                params.topMargin = Utility.dp2px(10)
                params.bottomMargin = Utility.dp2px(30)
            }
            // The new LinearLayout.LayoutParams replaces the view's own params, so on the last row
            // both width and height become WRAP_CONTENT, whatever the layout file set.
            vh.llSearchResult.layoutParams = params
        } else {
            // Restores the params captured when the holder was built. Without this step, a holder
            // reused after showing the last row would keep its special margins.
            vh.llSearchResult.layoutParams = vh.defaultParams
        }
        holder.itemView.setOnClickListener(vh.clickListener)
    }

    override fun getItemCount() = items.size

    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        val llSearchResult: LinearLayout by lazy { view.findViewById(R.id.ll_search_result) }
        /**
         * Read eagerly when the holder is constructed, before binding can swap in last-row params,
         * so it holds the params object the inflated layout started with.
         */
        val defaultParams: ViewGroup.LayoutParams = view.findViewById<LinearLayout>(R.id.ll_search_result).layoutParams
        val ivVideo: RoundedImageView by lazy { view.findViewById(R.id.iv_video) }
        val tvVideoName: TextView by lazy { view.findViewById(R.id.tv_video_name) }
        val clickListener = View.OnClickListener { v -> onItemClick(this@SearchAlbumResultAdapter, this, v) }

        init {
            view.setOnClickListener(clickListener)
        }
    }

    private fun onItemClick(
            adapter: SearchAlbumResultAdapter,
            holder: VH,
            view: View
    ) {
        if (adapter.itemClickListener != null) {
            // Passes bindingAdapterPosition and position as the last two arguments. Nothing is
            // reported when no listener is set.
            adapter.itemClickListener!!.onAlbumClick(view, adapter.items[holder.position], holder.bindingAdapterPosition, holder.position)
        }
    }
}
