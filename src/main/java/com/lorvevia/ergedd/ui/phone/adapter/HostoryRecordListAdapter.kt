/*
 * Shows either a list of albums or a list of history albums in one row. Which list is used is
 * decided by Utility.isHistoryAlbumMode() each time the adapter counts items, binds a cell or
 * picks a click listener. The two lists are filled separately: setAlbums and setHistoryAlbums
 * replace their list, appendHistoryAlbums adds to the end of the history list, and all three
 * redraw the whole row. Each cell gets a fixed size and margins by screen type, plus a cover image
 * and a name. A tap goes to the album or history listener with the item, the tab id from setTabId
 * and the position.
 */
package com.lorvevia.ergedd.ui.phone.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.makeramen.roundedimageview.RoundedImageView
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.data.Album
import com.lorvevia.ergedd.data.HistoryAlbum
import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemClickListener
import com.lorvevia.ergedd.util.DeviceUtils
import com.lorvevia.ergedd.util.ImageLoader
import com.lorvevia.ergedd.util.Utility

class HostoryRecordListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Only one of these lists is shown at a time; the hidden one keeps its contents.
     */
    private val albums = ArrayList<Album>()
    private val historyAlbums = ArrayList<HistoryAlbum>()

    private var albumClickListener: ItemClickListener? = null
    private var historyClickListener: ItemClickListener? = null

    private var tabId = 0

    fun setAlbumClickListener(clickListener: ItemClickListener?) {
        this.albumClickListener = clickListener
    }

    fun setHistoryClickListener(clickListener: ItemClickListener?) {
        this.historyClickListener = clickListener
    }

    fun appendHistoryAlbums(data: List<HistoryAlbum>) {
        historyAlbums.addAll(data)
        notifyDataSetChanged()
    }

    fun setAlbums(data: List<Album>) {
        albums.clear()
        albums.addAll(data)
        notifyDataSetChanged()
    }

    fun setHistoryAlbums(data: List<HistoryAlbum>){
        historyAlbums.clear()
        historyAlbums.addAll(data)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        // The count comes from whichever list the current mode selects, so the two lists can
        // differ in length.
        return if (Utility.isHistoryAlbumMode()) historyAlbums.size else albums.size
    }

    override fun getItemViewType(position: Int): Int {
        return 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as VH
        val itemParams : RelativeLayout.LayoutParams
        if (DeviceUtils.isLargeScreen(holder.itemView.context)){
            // Each cell is 220 by 62dp with a 22dp left margin, and only the last cell gets a 40dp
            // right margin to close the row. Fresh LayoutParams are built on every bind, so no
            // margin carries over from a recycled position.
            itemParams = RelativeLayout.LayoutParams(Utility.dp2px(220), Utility.dp2px(62))
            if (position == itemCount-1){
                itemParams.leftMargin = Utility.dp2px(22)
                itemParams.rightMargin = Utility.dp2px(40)
            }else{
                itemParams.leftMargin = Utility.dp2px(22)
                itemParams.rightMargin = Utility.dp2px(0)
            }
            val videoLayout = holder.videoLayout
            videoLayout.layoutParams = itemParams
        }else {
            // On phones each cell is 156 by 58dp with a 10dp left margin, and only the last cell
            // gets a 17dp right margin.
            itemParams = RelativeLayout.LayoutParams(Utility.dp2px(156), Utility.dp2px(58))
            if (position == itemCount-1){
                itemParams.leftMargin = Utility.dp2px(10)
                itemParams.rightMargin = Utility.dp2px(17)
            }else{
                itemParams.leftMargin = Utility.dp2px(10)
                itemParams.rightMargin = 0
            }
            val videoLayout = holder.videoLayout
            videoLayout.layoutParams = itemParams
        }
        if (Utility.isHistoryAlbumMode()) {
            val album = historyAlbums[position]
            ImageLoader.loadImageWithPlaceholderRes(
                if (!TextUtils.isEmpty(album.album_image)) album.album_image else "",
                holder.image,
                true,
                R.drawable.default_image_vertical
            )
            if (TextUtils.isEmpty(album.album_name)) {
                holder.nameView.visibility = View.GONE
            } else {
                holder.nameView.visibility = View.VISIBLE
                holder.nameView.text = album.album_name
            }
        } else {
            val album = albums[position]
            // The cover uses image_ver first, falls back to image, and passes an empty string when
            // both are empty.
            ImageLoader.loadImageWithPlaceholderRes(
                if (!TextUtils.isEmpty(album.image_ver)) album.image_ver else if (!TextUtils.isEmpty(
                        album.image
                    )
                ) album.image else "",
                holder.image,
                true,
                R.drawable.default_image_vertical
            )
            // An empty name hides the text view. A non-empty name has to set VISIBLE again,
            // because a recycled holder may have been hidden.
            if (TextUtils.isEmpty(album.name)) {
                holder.nameView.visibility = View.GONE
            } else {
                holder.nameView.visibility = View.VISIBLE
                holder.nameView.text = album.name
            }
        }
        // The listener is chosen again here because init picked one from the mode at the time the
        // holder was created. A recycled holder can be bound after the mode has changed.
        if (Utility.isHistoryAlbumMode()) {
            holder.itemView.setOnClickListener(holder.historyViewClickListener)
        } else {
            holder.itemView.setOnClickListener(holder.clickListener)
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return if (DeviceUtils.isLargeScreen(parent.context)){
            VH(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_history_record_list_horizontal, parent, false)
            )
        }else{
            VH(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_history_record_list, parent, false)
            )
        }
    }

    fun setTabId(tabId: Int) {
        this.tabId = tabId
    }

    inner class VH(view: View) : RecyclerView.ViewHolder(view) {

        /**
         * adapterPosition is -1 when the holder is not bound, which falls outside indices. So taps
         * on an unbound holder, taps past the end of the list and taps with no listener set are
         * all ignored. The third argument passed is the tab id, not a position.
         */
        val clickListener: View.OnClickListener = View.OnClickListener { view ->
            val pos = adapterPosition
            if (albumClickListener != null && pos in albums.indices) {
                albumClickListener!!.onItemClick(
                    view,
                    albums[pos],
                    tabId,
                    pos
                )
            }
        }

        val historyViewClickListener: View.OnClickListener = View.OnClickListener { view ->
            val pos = adapterPosition
            if (historyClickListener != null && pos in historyAlbums.indices) {
                historyClickListener!!.onItemClick(
                    view,
                    historyAlbums[pos],
                    tabId,
                    pos
                )
            }
        }

        val videoLayout : RelativeLayout by lazy {
            itemView.findViewById(R.id.iv_video_layout)
        }

        val image: RoundedImageView by lazy {
            itemView.findViewById(R.id.iv_video)
        }

        val nameView : TextView by lazy {
            itemView.findViewById(R.id.tv_video_name)
        }

        init {
            if (Utility.isHistoryAlbumMode()) {
                itemView.setOnClickListener(historyViewClickListener)
            } else {
                itemView.setOnClickListener(clickListener)
            }
        }
    }

}
