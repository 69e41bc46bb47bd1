/*
 * Shows the same speed picker as a horizontal strip: each TripeSpeed row is bound with its name,
 * and the selected one gets the text view's selected state. setItems sets the selected index
 * before swapping the data, so one redraw shows both. A tap on another row stores it as selected,
 * redraws every row and then calls the ItemClickListener. On a large screen, onCreateViewHolder
 * inflates a separate row layout.
 */
package com.lorvevia.ergedd.ui.phone.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.data.TripeSpeed
import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemClickListener
import com.lorvevia.ergedd.util.DeviceUtils

class SpeedHorizontalAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    val items = arrayListOf<Any>()
    var listener: ItemClickListener? = null

    /**
     * This starts at 0, so the first row is highlighted until setItems or setSelectedPosition
     * supplies another index.
     */
    private var selectedPosition = 0

    fun setSelectedPosition(selected: Int) {
        selectedPosition = selected
        notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setItems(lists: List<Any>, selected: Int) {
        this.selectedPosition = selected
        items.clear()
        items.addAll(lists)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as VH
        val speed = items[position] as TripeSpeed
        holder.textView.text = speed.name
        // Both branches are needed because recycled holders keep their previous selected state.
        if (position == selectedPosition) {
            holder.textView.isSelected = true
        } else {
            holder.textView.isSelected = false
        }

        holder.itemView.setOnClickListener(holder.clickListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (DeviceUtils.isLargeScreen(parent.context)) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_subtitle_choice_horizontal_pad, parent, false)
            return VH(view)
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_subtitle_choice_horizontal, parent, false)
            return VH(view)
        }
    }

    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Both row layouts must provide tv_subtitle_choice, which is found on first use and then
         * cached per holder.
         */
        val textView: TextView by lazy {
            itemView.findViewById(R.id.tv_subtitle_choice)
        }

        val lineLayout: LinearLayout by lazy {
            itemView.findViewById(R.id.line_layout)
        }
        val clickListener = View.OnClickListener { view ->
            onItemClick(view)
        }

        init {
            itemView.setOnClickListener(clickListener)
        }

        private fun onItemClick(view: View) {
            // A tap on the row that is already selected returns early, so neither the redraw nor
            // the listener runs.
            if (selectedPosition == position) return
            val tappedPosition = bindingAdapterPosition
            setSelectedPosition(position)
            listener?.let {
                it.onItemClick(view, items[position], tappedPosition, position)
            }
        }


    }

    override fun getItemViewType(position: Int): Int = 0
}
