/*
 * Shows collected albums in a RecyclerView and supports an edit mode in which albums can be picked
 * for bulk actions. Two lists are kept: albums holds what is displayed, and selectedAlbums holds
 * the chosen subset, compared by equals. Every mutator calls notifyDataSetChanged, so binding
 * re-reads both lists along with editMode, which decides whether the selection overlay is visible.
 * Tapping the overlay toggles one album and posts a StateEvent on the default EventBus saying
 * whether all, some or none are selected. Tapping the cover passes the album to listener.
 */
package com.lorvevia.ergedd.ui.phone.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.makeramen.roundedimageview.RoundedImageView
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.data.Album
import com.lorvevia.ergedd.event.StateEvent
import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemClickListener
import com.lorvevia.ergedd.util.DeviceUtils
import com.lorvevia.ergedd.util.ImageLoader
import de.greenrobot.event.EventBus

class CollectionAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val albums: ArrayList<Album> = ArrayList()
    /**
     * getSelectedAlbums returns this same list object, so callers see any later changes to the
     * selection.
     */
    private var selectedAlbums: ArrayList<Album> = ArrayList()
    var listener: ItemClickListener? = null
    private var editMode = false

    fun setAlbums(d: List<Album>) {
        albums.clear()

        albums.addAll(d)
        notifyDataSetChanged()
    }

    fun appendAlbums(d: List<Album>) {
        var hasChanged = false

        // Same merge rule as the other adapters: an album already present by equals is skipped,
        // and the list redraws only if something was added.
        if (d.isNotEmpty()) {
            for (album in d) {
                if (!albums.contains(album)) {
                    albums.add(album)
                    hasChanged = true
                }
            }
        }

        if (hasChanged) {
            notifyDataSetChanged()
        }
    }

    fun selectAll() {
        selectedAlbums.clear()
        selectedAlbums.addAll(albums)
        notifyDataSetChanged()
    }

    fun deselectAll() {
        selectedAlbums.clear()
        notifyDataSetChanged()
    }

    /**
     * Returns true when every displayed album is in the selection. For example, with albums [A,B]
     * and selection [A], it returns false.
     */
    private fun isAllSelected(): Boolean {
        return selectedAlbums.containsAll(albums)
    }

    /**
     * Adds the album if it is absent and removes it if present, then redraws so the check mark
     * follows.
     */
    fun toggleSelection(album: Album) {
        if (selectedAlbums.contains(album)) {
            selectedAlbums.remove(album)
        } else {
            selectedAlbums.add(album)
        }
        notifyDataSetChanged()
    }

    fun getSelectedAlbums(): ArrayList<Album> {
        return selectedAlbums
    }

    override fun getItemCount(): Int {
        return albums.size
    }

    fun setEditMode(enabled: Boolean) {
        editMode = enabled
        notifyDataSetChanged()
    }

    /**
     * Empties the selection and leaves edit mode. The call to setEditMode triggers the single
     * refresh that covers both changes.
     */
    fun clearSelection() {
        selectedAlbums.clear()
        setEditMode(false)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as VH
        val item = albums[position]
        // A row shows as selected only if its album is in selectedAlbums; when the selection is
        // empty, every row is unselected.
        if (selectedAlbums.size > 0) {
            if (selectedAlbums.contains(item)) {
                vh.ivSelect?.isSelected = true
            } else {
                vh.ivSelect?.isSelected = false
            }
        } else {
            vh.ivSelect?.isSelected = false
        }
        // The overlay that receives selection taps is visible only in edit mode.
        if (editMode) {
            vh.rlSelected?.visibility = View.VISIBLE
        } else {
            vh.rlSelected?.visibility = View.GONE
        }
        ImageLoader.loadImageWithPlaceholderRes(
            item.image,
            vh.ivVideo,
            true,
            R.drawable.default_image_vertical
        )
        vh.tvVideo?.text = item.name
        holder.itemView.setOnClickListener(vh.clickListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (DeviceUtils.isLargeScreen(parent.context)) {
            val v: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_collection_album_horizontal, parent, false)
            VH(v)
        } else {
            val v: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_collection_album, parent, false)
            VH(v)
        }
    }

    override fun getItemViewType(position: Int): Int {
        return 0
    }

    inner class VH(v: View) : RecyclerView.ViewHolder(v) {
        val ivVideo by lazy { itemView.findViewById<RoundedImageView>(R.id.iv_video) }
        /**
         * These views are looked up as nullable, so on a layout without them the safe calls in
         * binding and init do nothing.
         */
        val rlSelected by lazy { itemView.findViewById<RelativeLayout?>(R.id.rl_selected) }
        val ivSelect by lazy { itemView.findViewById<ImageView?>(R.id.iv_select) }
        val tvVideo by lazy { itemView.findViewById<TextView?>(R.id.tv_video) }
        val clickListener = View.OnClickListener { it: View? ->
            listener?.onItemClick(
                it,
                albums[this.position],
                this.bindingAdapterPosition,
                this.position
            )
        }
        init {
            // The album is toggled first, then the resulting state is reported. For example, with
            // albums [A,B] and A already chosen, tapping B selects both and posts
            // ACTION_ALL_SELECTED, while tapping A instead empties the selection and posts
            // ACTION_ALL_UNSELECTED.
            rlSelected?.setOnClickListener {
                val album = albums[this.position]
                toggleSelection(album)
                if (selectedAlbums.size != 0) {
                    if (isAllSelected()) {
                        EventBus.getDefault().post(StateEvent("ACTION_ALL_SELECTED"))
                    } else {
                        EventBus.getDefault().post(StateEvent("ACTION_PART_SELECTED"))
                    }
                } else {
                    EventBus.getDefault().post(StateEvent("ACTION_ALL_UNSELECTED"))
                }
            }
            // The cover image opens the album. onBindViewHolder also attaches this same listener
            // to the whole row.
            ivVideo.setOnClickListener(clickListener)
        }
    }
}
