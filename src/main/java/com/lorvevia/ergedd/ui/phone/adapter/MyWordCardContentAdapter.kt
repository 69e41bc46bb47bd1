/*
 * Shows a user's word cards in a RecyclerView, one cell per card, with a mode that changes how
 * many cells appear and how clicks are tracked. setData or replaceData load the list and the mode,
 * onBindViewHolder fills each cell, and the holder's click listener records a TrackSdk event and
 * then forwards the card, the stored selected position and the row to itemClickListener. In mode 1
 * the list is capped at six cells, the last of which is a "more" cell rather than a card.
 * markLearned changes a card's status in place, so its new-card flag is hidden on the next bind.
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
import com.lorvevia.ergedd.ui.phone.adapter.listener.WordCardClickListener
import com.lorvevia.ergedd.util.DeviceUtils
import com.lorvevia.ergedd.util.ImageLoader
import com.lorvevia.track.TrackSdk

class MyWordCardContentAdapter : RecyclerView.Adapter<MyWordCardContentAdapter.VH>() {
    companion object

    /**
     * Backing list: setData appends to it, replaceData clears it first, and markLearned changes
     * its entries in place.
     */
    private val items: MutableList<MyWordCard> = mutableListOf()
    /**
     * Mode 1 is the capped preview with a more cell at index 5, and modes 1 and 3 also change
     * which clicks are tracked as notlearned; it stays 1 until setData or replaceData sets it.
     */
    private var mode: Int = 1
    @JvmField
    var itemClickListener: WordCardClickListener? = null
    /**
     * Passed unchanged to onWordCardClick; setSelectedPosition only stores it and triggers no
     * rebind.
     */
    private var selectedPosition = 0

    /**
     * Appends to the existing items rather than replacing them, so two calls with the same list
     * show each card twice; replaceData starts from an empty list.
     */
    fun setData(data: List<MyWordCard>, mode:Int){
        this.mode=mode
        items.addAll(data)
        notifyDataSetChanged()
    }

    fun getMode(): Int {
        return mode
    }

    fun getSelectedPosition(): Int {
        return selectedPosition
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val item = items[position]
        // Index 5 is the sixth and last cell when getItemCount caps mode 1 at six, so that cell
        // hides the card content and shows the more layout instead.
        if(mode==1 && position==5){
            holder.contentLayout.visibility=View.GONE
            holder.moreLayout.visibility=View.VISIBLE

        }else{
            holder.contentLayout.visibility=View.VISIBLE
            holder.moreLayout.visibility=View.GONE
            holder.tvWordCard.text=item.text

            val hasLearned=item.has
            ImageLoader.loadImageWithPlaceholderRes(item.image, holder.ivWordCard, true,
                R.drawable.default_image_square)
            // The text color is set on every bind because holders are recycled across cards.
            holder.tvWordCard.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.color_2E2E2E))

            // Status 1 marks a new card; markLearned sets status 2, so after it the flag is
            // hidden.
            if(1 == item.status){
                holder.newFlag.visibility=View.VISIBLE
            }else{
                holder.newFlag.visibility=View.GONE
            }
        }
        holder.itemView.setOnClickListener(holder.clickListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        // Tablets, or whenever this check returns true, get the horizontal item layout; VH looks
        // up the same view ids in either layout.
        val isTapPadding = DeviceUtils.isTabletOrEnabled(parent.context)
        if (isTapPadding) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_my_word_card_content_horizontal,parent,false)
            return VH(view)
        }

        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_my_word_card_content,parent,false)
        return VH(view)
    }

    fun replaceData(d : List<MyWordCard> , mode: Int){
        this@MyWordCardContentAdapter.mode=mode
        this.items.clear()
        this.items.addAll(d)
        this.notifyDataSetChanged()
    }

    fun setSelectedPosition(selectPos: Int) {
        this@MyWordCardContentAdapter.selectedPosition = selectPos
    }

    override fun getItemCount(): Int {
        var size = items.size
        // Example: 10 cards in mode 1 give 6 cells (five cards plus the more cell), 4 cards in
        // mode 1 give 4 cells with no more cell, and any other mode shows every card.
        if(mode==1 && size>=6){
            size=6
        }
        return size
    }

    /**
     * Sets status 2 on the first card whose id matches and then stops; an id not in the list
     * changes nothing and triggers no refresh.
     */
    fun markLearned(cardId: Int) {
        // The labeled run lets return@foreach leave the whole loop rather than only the current
        // lambda call.
        run foreach@{
            items.forEach {
                if (it.id == cardId) {
                    it.status = 2
                    notifyDataSetChanged()
                    return@foreach
                }
            }
        }
    }

    @Suppress("UNUSED_PARAMETER")
    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Each view is looked up on first access and then cached for the life of the holder.
         */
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

        val newFlag: ImageView by lazy {
            itemView.findViewById(R.id.word_card_new_flag)
        }

        private val mainLayout: FrameLayout by lazy {
            itemView.findViewById(R.id.main_layout)
        }

        /**
         * Reads items and mode at click time, so a later replaceData changes what a recycled
         * holder reports.
         */
        val clickListener = View.OnClickListener {
            val item = items[position]

            // The more cell sends no tracking event but still reaches itemClickListener below,
            // with items[5].
            if(mode==1 && position==5){

            }else{
                val isLearned = item.has
                // Outside modes 1 and 3 every card is tracked as new or learned; in those two
                // modes a card whose has is false is tracked as notlearned. Example: mode 3 with
                // has false gives "notlearned", while mode 2 with has false and status 1 gives
                // "new".
                if((mode!=1 && mode!=3) || isLearned) {
                    if (1 == item.status) {
                        TrackSdk.onEvent(
                            "mine",
                            "vcard.click",
                            "new",
                            null, null, item.text, null
                        )
                    } else {
                        TrackSdk.onEvent(
                            "mine",
                            "vcard.click",
                            "learned",
                            null, null, item.text, null
                        )
                    }
                }else{
                    TrackSdk.onEvent(
                        "mine",
                        "vcard.click",
                        "notlearned",
                        null, null, item.text, null
                    )
                }
            }
            // selectedPosition is the adapter-wide value, while position is this holder's own row.
            itemClickListener?.run {
                onWordCardClick(it,items[position],selectedPosition,position)
            }
        }

        init {
            itemView.setOnClickListener(clickListener)
        }
    }
}
