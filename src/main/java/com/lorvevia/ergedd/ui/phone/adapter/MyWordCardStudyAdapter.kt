/*
 * Shows word cards as a strip in which the card at selectedPosition is drawn with its selected
 * layout and every other card with the normal layout. setData loads the cards and the starting
 * selection, updateSelection moves the selection and rebinds every row, and clicks go straight to
 * itemClickListener without changing the selection here. In mode 0, binding the selected card
 * sends a request through StudyApi with that card's id, and RedPointListener answers a successful
 * response by posting a SeekEvent on EventBus.
 */
package com.lorvevia.ergedd.ui.phone.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.makeramen.roundedimageview.RoundedImageView
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.api.ApiErrorMessage
import com.lorvevia.ergedd.api.BaseApiListener
import com.lorvevia.ergedd.data.MyWordCard
import com.lorvevia.ergedd.data.SubmitWordCardRedPoint
import com.lorvevia.ergedd.event.SeekEvent
import com.lorvevia.ergedd.ui.phone.adapter.listener.WordCardClickListener
import com.lorvevia.ergedd.util.DeviceUtils
import com.lorvevia.ergedd.util.GsonHelper
import com.lorvevia.ergedd.util.ImageLoader
import com.brironix.ergedd.api.ApiClientV2
import com.brironix.ergedd.api.service.StudyApi

import de.greenrobot.event.EventBus

class MyWordCardStudyAdapter : RecyclerView.Adapter<MyWordCardStudyAdapter.VH>() {
    /**
     * Mode 0 makes binding the selected card call submitRedPoint; no other value is checked in
     * this adapter.
     */
    var mode = 0;
    /**
     * Row drawn with the selected layout; setData and updateSelection change it and rebind every
     * row.
     */
    var selectedPosition = 0
    @JvmField
    val items = mutableListOf<MyWordCard>()
    @JvmField
    var itemClickListener: WordCardClickListener? = null
    override fun onBindViewHolder(holder: VH, position: Int) {
        val item = items[position]
        val hasMarked = item.has
        // Both layouts live in one holder and only their visibility flips, so each bind sets both
        // to undo whatever a recycled holder showed before.
        if (selectedPosition == position) {
            holder.normalLayout.visibility = View.GONE
            holder.selectedLayout.visibility = View.VISIBLE
            // Runs on every bind of the selected row, so a rebind from updateSelection or from
            // scrolling back sends another request for the same id.
            if (mode == 0) {
                submitRedPoint(item.id)
            }
            ImageLoader.loadImageWithPlaceholderRes(
                item.image, holder.selectedImage, true,
                R.drawable.default_image_square
            )
        } else {
            holder.normalLayout.visibility = View.VISIBLE
            holder.selectedLayout.visibility = View.GONE
            ImageLoader.loadImageWithPlaceholderRes(
                item.image,
                holder.normalImage,
                true,
                R.drawable.default_image_square
            )
        }
        holder.itemView.setOnClickListener(holder.clickListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val isTapPadding = DeviceUtils.isTabletOrEnabled(parent.context)
        if (isTapPadding) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_word_card_study_horizontal,parent,false)
            return VH(view)
        }
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_word_card_study,parent,false)
        return VH(view)
    }

    /**
     * Clears before adding, so this replaces the list; if position is not a valid index in the new
     * data, no row is shown as selected.
     */
    fun setData(data: List<MyWordCard>, position: Int, mode: Int) {
        this.selectedPosition = position
        this.mode = mode;
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }

    fun submitRedPoint(id: Int) {
        // A new listener per request holds the card id, which the success callback then reports.
        val listener = RedPointListener(id)
        val ids = mutableListOf<Int>()
        ids.add(id)
        // The body holds a one-element cards list, turned into JSON by GsonHelper.
        val param = SubmitWordCardRedPoint()
        param.cards = ids
        val bodyParam = GsonHelper.toJson2(param)
        ApiClientV2.create(StudyApi::class.java).markMyWordCardsUnread(bodyParam).enqueue(listener)
    }

    /**
     * The full notifyDataSetChanged redraws both the old and the new selected rows, and in mode 0
     * it sends the request again for the selected card.
     */
    fun updateSelection(position: Int, mode: Int) {
        selectedPosition = position;
        this.mode = mode;
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    @Suppress("UNUSED_PARAMETER")
    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        val normalImage: RoundedImageView by lazy {
            itemView.findViewById(R.id.iv_normal)
        }

        val selectedImage: RoundedImageView by lazy {
            itemView.findViewById(R.id.iv_selected)
        }

        val normalLayout: LinearLayout by lazy {
            itemView.findViewById(R.id.rl_normal)
        }

        val selectedLayout: LinearLayout by lazy {
            itemView.findViewById(R.id.rl_selected)
        }

        val clickListener = View.OnClickListener {
            itemClickListener?.run {
                // bindingAdapterPosition and position both refer to this holder's row, so the
                // listener receives the row index twice rather than the selected index.
                onWordCardClick(it, items[position], bindingAdapterPosition, position)
            }
        }

        init {
            itemView.setOnClickListener(clickListener)
        }
    }

    /**
     * postLearnedEvent posts a SeekEvent carrying the card id stored at construction.
     */
    class RedPointListener(cardId: Int) : BaseApiListener<Int>() {
        val cardId: Int
        override fun onApiSuccess(response: Int) {
            postLearnedEvent(response)
        }

        override fun onApiFailure(error: ApiErrorMessage?) {

        }

        private fun postLearnedEvent(cardId: Int) {
            EventBus.getDefault().post(SeekEvent(this.cardId))
        }

        init {
            this.cardId = cardId
        }
    }
}
