/*
 * Shows at most eight word cards, and the eighth slot becomes a "more" entry instead of a card.
 * The layout depends on whether the device counts as a large screen. setCards replaces the backing
 * list and refreshes everything. markLearned changes one card's status so its new badge goes away.
 * Each holder's click handler logs a tracking event based on the card's status, then passes the
 * view, the card, listType and the position to itemClickListener.
 */
package com.lorvevia.ergedd.ui.phone.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.makeramen.roundedimageview.RoundedImageView
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.data.MyWordCard
import com.lorvevia.ergedd.util.DeviceUtils
import com.lorvevia.ergedd.util.ImageLoader
import com.lorvevia.track.TrackSdk

import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemClickListener

class ProfileWordCardContentAdapter : RecyclerView.Adapter<ProfileWordCardContentAdapter.VH> {


    /**
     * The adapter owns this list: setCards replaces its contents and markLearned changes its cards
     * in place.
     */
    private val items: ArrayList<MyWordCard> = ArrayList()
    var itemClickListener: ItemClickListener? = null
    /**
     * Passed unchanged to itemClickListener so the receiver can tell which list the click came
     * from.
     */
    var listType: Int = 0

    private var spanCount: Int = 1

    constructor()


    /**
     * Both layouts must contain every view id that VH looks up, because the same holder class
     * serves both.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        if (DeviceUtils.isLargeScreen(parent.context)) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_profile_word_card_content_horizontal, parent, false)
            return VH(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_profile_word_card_content, parent, false)
            return VH(view)
        }
    }

    /**
     * Caps the count at eight, so 20 cards give 8 cells and 5 cards give 5; with fewer than eight
     * cards no "more" cell appears.
     */
    override fun getItemCount(): Int {
        with(items.size) {
            return if (this > 8) {
                8
            } else {
                this@with
            }
        }
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        // The eighth cell is the "more" entry instead of a card
        if (position == 7) {
            holder.contentLayout.visibility = View.GONE
            holder.moreLayout.visibility = View.VISIBLE
        } else {
            holder.contentLayout.visibility = View.VISIBLE
            holder.moreLayout.visibility = View.GONE
            val item = items[position]

            holder.tvWordCard.text = item.text

            item.has
            ImageLoader.loadImageWithPlaceholderRes(item.image, holder.ivWordCard, true, R.drawable.default_image_square)

            holder.tvWordCard.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.color_2E2E2E))
            // Status 1 shows the new badge; any other value, such as the 2 set by markLearned,
            // hides it.
            if (1 == item.status) {
                holder.wordCardNewFlag.visibility = View.VISIBLE
            } else {
                holder.wordCardNewFlag.visibility = View.GONE
            }
        }

        holder.itemView.setOnClickListener(holder.clickListener)
    }


    fun setCards(cards: List<MyWordCard>, spanCount: Int) {
        this.spanCount = spanCount
        items.clear()
        items.addAll(cards)
        this.notifyDataSetChanged()
    }

    /**
     * Changes only the first card with a matching id and then rebinds the whole list; an id that
     * isn't found changes nothing and triggers no refresh.
     */
    fun markLearned(id: Int) {
        for (item in items) {
            if (item.id == id) {
                item.status = 2
                this.notifyDataSetChanged()
                break
            }
        }
    }


    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        val ivWordCard: RoundedImageView by lazy {
            itemView.findViewById(R.id.iv_word_card)
        }
        val tvWordCard: TextView by lazy {
            itemView.findViewById(R.id.tv_word_card)
        }
        val contentLayout: RelativeLayout by lazy {
            itemView.findViewById(R.id.content_layout)
        }
        val moreLayout: LinearLayout by lazy {
            itemView.findViewById(R.id.more_layout)
        }
        val wordCardNewFlag: ImageView by lazy {
            itemView.findViewById(R.id.word_card_new_flag)
        }

        private val mainLayout: FrameLayout by lazy {
            itemView.findViewById(R.id.main_layout)
        }

        /**
         * The handler reads the holder's position when the click happens, not the position it was
         * bound with.
         */
        val clickListener = View.OnClickListener {
            onItemClick(this, it)
        }

        private fun onItemClick(holder: VH, it: View) {
            // Position 7 is the "more" cell, so no card event is logged for it. The listener still
            // receives items[7], which exists because that cell only appears when there are at
            // least eight cards.
            if (holder.position!=7){
                val item = items[holder.position]
                if (1 == item.status) {
                    TrackSdk.onEvent("mine", "vcard.click", "new",null, null, item.text,null)
                }else{
                    TrackSdk.onEvent("mine", "vcard.click", "learned", null, null, item.text,null)
                }
            }
            itemClickListener?.onItemClick(
                it,
                items[holder.position],
                listType,
                holder.position
            )
        }

        init {
            itemView.setOnClickListener(clickListener)

        }

    }
}
