/*
 * Backs a RecyclerView list of word cards, each showing an image loaded through ImageLoader with a
 * square placeholder and the card's text. The cards live in items: setCards replaces them, and
 * appendCards extends them while skipping cards already present, and both refresh the whole list.
 * When a row is clicked, its VH reads items at its current position and passes the view, the card
 * and two positions to the optional listener. Large screens get the horizontal item layout.
 */
package com.lorvevia.ergedd.ui.phone.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.makeramen.roundedimageview.RoundedImageView
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.data.MyWordCard
import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemClickListener
import com.lorvevia.ergedd.util.DeviceUtils
import com.lorvevia.ergedd.util.ImageLoader

class ChildMyWordCardAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Exposed as a plain Java field, so outside code can read or change the list directly. Only
     * setCards and appendCards notify the view of changes.
     */
    @JvmField
    val items = ArrayList<MyWordCard>()

    var listener: ItemClickListener? = null

    fun appendCards(d: List<MyWordCard>) {
        var hasChanged = false
        if (d.isNotEmpty()) {
            for (card in d) {
                // Presence is checked with equals, also against cards added earlier in this same
                // batch. For example, items [A,B] plus [B,C,C] gives [A,B,C].
                if (!items.contains(card)) {
                    items.add(card)
                    hasChanged = true
                }
            }
        }

        // The list refreshes only when at least one card was added, so an empty or fully
        // duplicated batch causes no redraw.
        if (hasChanged) {
            notifyDataSetChanged()
        }
    }

    fun setCards(d: List<MyWordCard>) {
        items.clear()
        items.addAll(d)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as VH
        val card = items[position]

        ImageLoader.loadImageWithPlaceholderRes(
            card.image,
            vh.ivCard,
            true,
            R.drawable.default_image_square
        )

        vh.tvCard.text = card.text
        // This sets the same listener the holder already attached in its init block.
        holder.itemView.setOnClickListener(vh.itemClickListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (DeviceUtils.isLargeScreen(parent.context)) {
            val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_child_my_word_card_horizontal, parent, false)
            VH(v)
        } else {
            val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_child_my_word_card, parent, false)
            VH(v)
        }
    }

    /**
     * Every item uses one view type, so any holder can be reused at any position.
     */
    override fun getItemViewType(position: Int): Int {
        return 0
    }

    inner class VH(v: View) : RecyclerView.ViewHolder(v) {

        val ivCard by lazy { itemView.findViewById<RoundedImageView>(R.id.item_child_word_img) }
        val tvCard by lazy { itemView.findViewById<TextView>(R.id.item_child_word_text) }
        private val mainLayout by lazy { itemView.findViewById<ConstraintLayout>(R.id.main_layout) }

        /**
         * The card is looked up when the click happens, not when the row is bound, so it matches
         * the row's current position.
         */
        val itemClickListener = View.OnClickListener {
            listener?.onItemClick(
                it,
                items[this.position],
                this.bindingAdapterPosition,
                this.position
            )
        }

        init {
            itemView.setOnClickListener(itemClickListener)
        }
    }
}
