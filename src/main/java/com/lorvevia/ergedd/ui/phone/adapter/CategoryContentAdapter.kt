/*
 * Shows a list of category names with one entry highlighted, and reports taps to a listener. The
 * adapter does not hold the selection itself: every OptionData carries a selectedIndex, and a
 * click writes the clicked row's position into all items. Binding highlights a row only when its
 * position equals its own item's selectedIndex. The highlight style follows the child-mode flag in
 * Preferences, which is read at each bind, and the row layout is chosen by screen size when a
 * holder is created.
 */
package com.lorvevia.ergedd.ui.phone.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.lorvevia.ergedd.Preferences
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.data.OptionData
import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemClickListener
import com.lorvevia.ergedd.util.DeviceUtils
import com.lorvevia.ergedd.util.Utility

class CategoryContentAdapter : RecyclerView.Adapter<CategoryContentAdapter.VH>() {
    private val items = arrayListOf<OptionData>()
    /**
     * Passed unchanged to the listener as its third argument; nothing in this adapter writes it,
     * so the caller decides what it holds.
     */
    var selectedPosition: Int = 0

    var listener: ItemClickListener? = null

    inner class VH(itemView: View) : ViewHolder(itemView) {
        val categoryBg by lazy { itemView.findViewById<RelativeLayout>(R.id.category_bg)!! }
        val categoryText by lazy { itemView.findViewById<TextView>(R.id.category_text)!! }

        fun bindView(data: OptionData, position: Int) {
            categoryText.text = data.getName()
            // A row counts as selected when its position matches the index stored in its item. In
            // child mode both states use the same text color and minimum width and differ only in
            // background.
            if (position == data.selectedIndex) {
                if (Preferences.getInstance(itemView.context).isMainPageShowChildMode) {
                    categoryBg.minimumWidth = Utility.dp2px(71)
                    categoryBg.setBackgroundResource(R.drawable.shape_child_category_selected)
                    categoryText.setTextColor(itemView.context.resources.getColor(R.color.color_2E2E2E))
                } else {
                    categoryBg.setBackgroundResource(R.drawable.shape_radius_10_ef)
                    categoryText.setTextColor(itemView.context.resources.getColor(R.color.color_007AFF))
                }
            } else {
                if (Preferences.getInstance(itemView.context).isMainPageShowChildMode) {
                    categoryBg.minimumWidth = Utility.dp2px(71)
                    categoryBg.setBackgroundResource(R.drawable.shape_child_category_unselect)
                    categoryText.setTextColor(itemView.context.resources.getColor(R.color.color_2E2E2E))
                } else {
                    categoryBg.setBackgroundResource(R.color.transparent)
                    categoryText.setTextColor(itemView.context.resources.getColor(R.color.color_2E2E2E))
                }
            }
        }

        val clickListener = View.OnClickListener { view ->
            onItemClick(view)
        }

        init {
            itemView.setOnClickListener(clickListener)
        }

        // Moves the selection to the clicked item and refreshes the old and the new row
        private fun onItemClick(view: View) {
            // The apply receiver is the old selectedIndex, read before the loop overwrites it. For
            // example, if row 2 was selected and row 5 is tapped, every item gets 5 and rows 2 and
            // 5 are rebound, so row 2 loses its highlight and row 5 gains it.
            items[position].selectedIndex.apply {
                items.forEach {
                    it?.selectedIndex = position
                }
                notifyItemChanged(this)
                notifyItemChanged(position)
            }
            listener?.onItemClick(view, items[position], selectedPosition, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        if (DeviceUtils.isLargeScreen(parent.context)) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_cagegory_content_horizontal, parent, false)
            return VH(
                view
            )
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_cagegory_content, parent, false)
            return VH(
                view
            )
        }
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        holder.bindView(items[position], position)
        // Sets the holder's own listener again, the same one already installed in init.
        holder.itemView.setOnClickListener(holder.clickListener)
    }

    override fun getItemCount(): Int {
        return items.count()
    }

    /**
     * Replaces the whole list, so the highlighted row then comes from the selectedIndex values of
     * the new items.
     */
    fun setItems(newItems: List<OptionData>) {
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }
}
