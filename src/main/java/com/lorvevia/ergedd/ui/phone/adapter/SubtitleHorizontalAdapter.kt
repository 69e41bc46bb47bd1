/*
 * Works like SubtitleAdapter, but inflates a pad row or a phone horizontal row depending on screen
 * size and never changes padding. The selection lives in selectedPosition, which updateItems and
 * updateSelectedPosition set before redrawing every row. A tap on a row that is not selected
 * passes its VideoSource to the ItemClickListener. Moving the selection is left to the caller.
 */
package com.lorvevia.ergedd.ui.phone.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.data.VideoSource
import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemClickListener
import com.lorvevia.ergedd.util.DeviceUtils

class SubtitleHorizontalAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        const val TYPE_CATEGORY = 0
    }

    private val items = ArrayList<Any>()
    var selectedPosition: Int = 0
    var listener: ItemClickListener? = null

    fun updateSelectedPosition(selectedPosition: Int) {
        this.selectedPosition = selectedPosition
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        return TYPE_CATEGORY
    }

    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        val clickListener = View.OnClickListener {
            onClick(it)
        }
        val tvSubtitle by lazy { itemView.findViewById<TextView>(R.id.tv_subtitle_choice) }
        /**
         * Looked up lazily but never read anywhere in this adapter.
         */
        private val lineLayout by lazy { itemView.findViewById<LinearLayout>(R.id.line_layout) }

        fun onClick(v: View) {
            // Tapping the row that is already selected is ignored.
            if (selectedPosition == position) {
                return
            }
            // The item must be a VideoSource, as onBindViewHolder casts it to one.
            listener?.onItemClick(
                v,
                items[position],
                bindingAdapterPosition,
                position
            )
        }

        init {
            itemView.setOnClickListener(clickListener)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The screen size does not change during a list's life on a device, so every row in the
        // list uses the same layout.
        if (DeviceUtils.isLargeScreen(parent.context)) {
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_subtitle_choice_horizontal_pad, parent, false)
            return VH(itemView)
        } else {
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_subtitle_choice_horizontal, parent, false)
            return VH(itemView)
        }

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as VH
        val item = items[position]
        holder.tvSubtitle.text = (item as VideoSource).name
        // Both states are set explicitly so a recycled holder loses a stale highlight.
        if (position == selectedPosition) {
            holder.tvSubtitle.isSelected = true
        } else {
            holder.tvSubtitle.isSelected = false
        }
        holder.itemView.setOnClickListener(holder.clickListener)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun updateItems(d: List<Any>, selectedPosition: Int) {
        this.selectedPosition = selectedPosition
        items.clear()
        items.addAll(d)
        notifyDataSetChanged()
    }
}
