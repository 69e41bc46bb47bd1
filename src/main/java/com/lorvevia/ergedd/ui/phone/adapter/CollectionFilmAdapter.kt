/*
 * Lists film collections in a RecyclerView; each row shows a cover, title, description and episode
 * count. setFilms replaces the films, and appendFilms extends them while skipping entries already
 * present by equals. Two separate listeners are used: itemListener receives taps on the row, and
 * the listener set through setMClickListener receives taps on the "more" label, which is shown
 * only on the last row. Both handlers look up the film at the holder's position when the click
 * happens.
 */
package com.lorvevia.ergedd.ui.phone.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.makeramen.roundedimageview.RoundedImageView
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.data.FilmCollectionData
import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemClickListener
import com.lorvevia.ergedd.util.DeviceUtils
import com.lorvevia.ergedd.util.ImageLoader
import com.lorvevia.ergedd.view.CommonTextView

class CollectionFilmAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val films: ArrayList<FilmCollectionData> = ArrayList()

    /**
     * This handles the "more" label. It is set through setMClickListener and read back by VH
     * through getClickListener.
     */
    private var clickListener: ItemClickListener? = null
    /**
     * This handles taps anywhere on the row.
     */
    var itemListener: ItemClickListener? = null

    fun setMClickListener(mClickListener: ItemClickListener?) {
        clickListener = mClickListener
    }

    fun getClickListener(): ItemClickListener? {
        return clickListener
    }

    fun setFilms(d: List<FilmCollectionData>) {
        films.clear()
        films.addAll(d)

        notifyDataSetChanged()
    }

    fun appendFilms(d: List<FilmCollectionData>) {
        var hasChanged = false

        // Each film is checked against the current list, including films added earlier in this
        // batch, so [A] plus [A,B] gives [A,B].
        if (d.isNotEmpty()) {
            for (film in d) {
                if (!films.contains(film)) {
                    films.add(film)
                    hasChanged = true
                }
            }
        }

        // The list redraws only when something was actually added.
        if (hasChanged) {
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int {
        return films.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as VH
        val video = films[position]
        vh.filmTitle.text = video.name
        // Shows the count followed by the 集 suffix; for example, a video_count of 12 displays as
        // "12集".
        vh.ctvCount.text = "${video.video_count}集"
        vh.filmDesc.text = video.description
        ImageLoader.loadImageWithPlaceholderRes(
            video.image,
            vh.ivFilm,
            true,
            R.drawable.default_image_horizontal
        )
        // Only the last row shows the "more" label; for example, with 5 films only position 4
        // shows it. After appendFilms, the full refresh rebinds the old last row, so the label
        // moves to the new end.
        if (position == itemCount - 1) {
            vh.filmMore.visibility = View.VISIBLE
        } else {
            vh.filmMore.visibility = View.GONE
        }
        // This is the same row listener the holder already attached in its init block.
        holder.itemView.setOnClickListener(vh.itemClickListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (DeviceUtils.isLargeScreen(parent.context)) {
            val v: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_collection_film_horizontal, parent, false)
            VH(v)
        } else {
            val v: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_collection_film, parent, false)
            VH(v)
        }
    }

    override fun getItemViewType(position: Int): Int {
        return 0
    }

    inner class VH(v: View) : RecyclerView.ViewHolder(v) {
        val ivFilm by lazy { itemView.findViewById<RoundedImageView>(R.id.iv_film) }
        val ctvCount by lazy { itemView.findViewById<CommonTextView>(R.id.ctv_count) }
        val filmTitle by lazy { itemView.findViewById<TextView>(R.id.film_title) }
        val filmDesc by lazy { itemView.findViewById<TextView>(R.id.film_desc) }
        val filmMore by lazy { itemView.findViewById<TextView>(R.id.film_more) }

        val itemClickListener = View.OnClickListener {
            itemListener?.onItemClick(
                it,
                films[this.position],
                this.bindingAdapterPosition,
                this.position
            )
        }

        /**
         * This listener is private to the holder and attached once in init, because rebinding does
         * not touch the "more" label's listener.
         */
        private val moreClickListener = View.OnClickListener {
            getClickListener()?.onItemClick(
                it,
                films[this.position],
                this.bindingAdapterPosition,
                this.position
            )
        }

        init {
            filmMore.setOnClickListener(moreClickListener)
            itemView.setOnClickListener(itemClickListener)
        }
    }

}
