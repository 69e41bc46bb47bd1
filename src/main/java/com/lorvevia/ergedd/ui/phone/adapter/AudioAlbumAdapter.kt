/*
 * Shows one list that mixes audio albums with category header rows, told apart by the runtime type
 * of each entry in items. getItemViewType maps an AudioAlbumCategory to type 1 and anything else
 * to type 0. onCreateViewHolder inflates the layout for that type, and onBindViewHolder casts the
 * entry by holder class. Tapping an album row opens AudiosActivity with that album attached.
 */
package com.lorvevia.ergedd.ui.phone.adapter

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.data.Album
import com.lorvevia.ergedd.data.AudioAlbumCategory
import com.lorvevia.ergedd.ui.phone.activity.AudiosActivity
import com.lorvevia.ergedd.util.ImageLoader

class AudioAlbumAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Callers fill this list directly and this adapter sends no notify calls for it, so the owner
     * must notify after changing it. Any entry that is not an AudioAlbumCategory is cast to Album
     * when bound, so it may hold only these two types.
     */
    val items = ArrayList<Any>()
    var filter = ""
    override fun getItemViewType(position: Int): Int {
        return if (items[position] is AudioAlbumCategory) 1 else 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val vh: RecyclerView.ViewHolder
        if (viewType == 0) { //item
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_audio_album, parent, false)
            vh = VH(view)
        } else {// sticky
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_audio_album_sticky, parent, false)
            vh = VHSticky(view)
        }
        return vh
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is VH) {
            // The holder class comes from the same type check in getItemViewType, so this cast
            // holds while items and the notified state agree.
            holder.bind(items[position] as Album)
        } else {
            (holder as VHSticky).bind(items[position] as AudioAlbumCategory)
        }
    }

    inner class VH(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        private val ivPic by lazy { itemView.findViewById<ImageView>(R.id.ivPic) }
        private val tvName by lazy { itemView.findViewById<TextView>(R.id.tvName) }
        private val tvCount by lazy { itemView.findViewById<TextView>(R.id.tvCount) }

        fun bind(album: Album) {
            ImageLoader.loadImageWithPlaceholderRes(
                album.image,
                ivPic,
                true,
                R.drawable.default_image_square
            )
            tvName.text = album.name
            // The episode count goes inside a fixed phrase, e.g. resource_count 12 gives 共12集.
            tvCount.text = "共${album.resource_count}集"
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            var sticky = 0
            val adapterPosition = this.bindingAdapterPosition
            for (i in 0 until adapterPosition) {
                if (items[position] is AudioAlbumCategory) sticky++
            }
            v?.context?.let {
                val intent = Intent(v.context, AudiosActivity::class.java)
                // The album is looked up again at tap time through bindingAdapterPosition, so the
                // row's current entry is sent under the key KEY_ALBUM.
                intent.putExtra("KEY_ALBUM", items[this.bindingAdapterPosition] as Album)
                it.startActivity(intent)
            }
        }
    }

    inner class VHSticky(view: View) : RecyclerView.ViewHolder(view) {
        private val ivIcon by lazy { itemView.findViewById<ImageView>(R.id.ivIcon) }
        private val tvName by lazy { itemView.findViewById<TextView>(R.id.tvName) }
        fun bind(ac: AudioAlbumCategory) {
            tvName.text = ac.name
        }

    }
}
