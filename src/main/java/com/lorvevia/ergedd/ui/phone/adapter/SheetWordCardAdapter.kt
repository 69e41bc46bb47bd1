/*
 * Shows a list of word cards, each an image with a caption, and forwards taps to an external
 * ItemClickListener. setItems replaces all items and redraws the list. onBindViewHolder casts each
 * element to SheetCardBean, so the list must hold only that type.
 */
package com.lorvevia.ergedd.ui.phone.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.makeramen.roundedimageview.RoundedImageView
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.data.SheetCardBean
import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemClickListener
import com.lorvevia.ergedd.util.ImageLoader

class SheetWordCardAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val items = arrayListOf<Any>()
    var listener: ItemClickListener? = null
    /**
     * This value is never changed inside this adapter. It is only passed through to the listener
     * as its third argument, so outside code owns its meaning.
     */
    var selectedPosition = 0

    @SuppressLint("NotifyDataSetChanged")
    fun setItems(lists: List<Any>) {
        items.clear()
        items.addAll(lists)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as VH
        val bean = items[position] as SheetCardBean
        ImageLoader.loadImageWithPlaceholderRes(bean.image, holder.coverImage, true, R.drawable.default_image_vertical)
        holder.cardText.text = bean.text
        // This is the same listener the holder attached in init. Setting it again on each bind
        // keeps the row's click routed to this holder.
        holder.itemView.setOnClickListener(holder.clickListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_sheet_word_card, parent, false)
        return VH(view)
    }

    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        val coverImage: RoundedImageView by lazy {
            itemView.findViewById(R.id.iv_word_card)
        }
        val cardText: TextView by lazy {
            itemView.findViewById(R.id.tv_word_card)
        }

        val clickListener = View.OnClickListener { view ->
            onItemClick(view)
        }

        init {
            itemView.setOnClickListener(clickListener)
        }

        private fun onItemClick(view: View) {
            // When no listener is set, taps do nothing. Otherwise the tapped item is passed along
            // with the row's current index.
            listener?.let {
                it.onItemClick(view, items[position], selectedPosition, position)
            }
        }
    }

    override fun getItemViewType(position: Int): Int = 0
}
