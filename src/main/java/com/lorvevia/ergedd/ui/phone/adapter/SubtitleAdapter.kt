/*
 * Lists VideoSource subtitle choices in a vertical layout and marks one as selected. updateItems
 * and updateSelectedPosition set the selected index and redraw every row. Binding shows the name,
 * sets the selected state and gives the last row a narrower end padding. Tapping any row except
 * the selected one goes to the ItemClickListener. Because the adapter does not change
 * selectedPosition on a tap, the listener must call updateSelectedPosition for the highlight to
 * move.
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
import com.lorvevia.ergedd.util.Utility

class SubtitleAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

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

    /**
     * All rows share one view type, so onCreateViewHolder ignores viewType.
     */
    override fun getItemViewType(position: Int): Int {
        return TYPE_CATEGORY
    }

    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        val clickListener = View.OnClickListener {
            onClick(it)
        }
        val tvSubtitle by lazy { itemView.findViewById<TextView>(R.id.tv_subtitle_choice) }
        val lineLayout by lazy { itemView.findViewById<LinearLayout>(R.id.line_layout) }

        fun onClick(v: View) {
            // Tapping the row that is already selected does nothing. The check compares the
            // holder's position, not bindingAdapterPosition.
            if (selectedPosition == position) {
                return
            }
            // Passes the raw item, which onBindViewHolder assumes is a VideoSource.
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
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_subtitle_choice, parent, false)
        return VH(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as VH
        val item = items[position]
        holder.tvSubtitle.text = (item as VideoSource).name
        //padding
        if(position == itemCount - 1){
            holder.lineLayout.setPadding(
                Utility.dp2px(21),
                Utility.dp2px(5),
                Utility.dp2px(17),
                Utility.dp2px(5)
            )
        } else{
            holder.lineLayout.setPadding(
                Utility.dp2px(21),
                Utility.dp2px(5),
                Utility.dp2px(21),
                Utility.dp2px(5)
            )
        }

        // Both states are set explicitly so a recycled holder does not keep an old highlight.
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

    /**
     * Sets the selected index before the refresh, so the first redraw already highlights it. An
     * index outside the list highlights no row.
     */
    fun updateItems(d: List<Any>, selectedPosition: Int) {
        this.selectedPosition = selectedPosition
        items.clear()
        items.addAll(d)
        notifyDataSetChanged()
    }
}
