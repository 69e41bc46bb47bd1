/*
 * Shows word-card categories as a row of tabs, drawing the one at selectedPosition with a selected
 * background and bold typeface and the rest with the regular typeface. The row layout is chosen by
 * DeviceUtils.isLargeScreen when each holder is created. A tap stores the tapped position as
 * selectedPosition and rebinds every row so the highlight moves. It then passes the category and
 * both positions to itemClickListener.
 */
package com.lorvevia.ergedd.ui.phone.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.data.CategoryWordCardBean
import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemClickListener
import com.lorvevia.ergedd.util.DeviceUtils
import com.lorvevia.ergedd.util.Utility

class WordCardHeaderAdapter : RecyclerView.Adapter<WordCardHeaderAdapter.VH>()  {
    val categories = ArrayList<CategoryWordCardBean>()
    /**
     * Starts at 0, so the first category is highlighted until a tap or setSelectedPosition changes
     * it; an index past the end of categories highlights nothing.
     */
    private var selectedPosition = 0

    var itemClickListener: ItemClickListener? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        return if (DeviceUtils.isLargeScreen(parent.context)) {
            VH(
            LayoutInflater.from(parent.context).inflate(
            R.layout.item_word_card_header_horizontal, parent, false
        )
        )
        } else {
            VH(
            LayoutInflater.from(parent.context).inflate(
            R.layout.item_word_card_header, parent, false
        )
        )
        }
    }

    override fun getItemCount(): Int {
        return categories.size
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val beanData = categories[position]
        holder.categoryText.text = beanData.name
        if (position == selectedPosition) {
            holder.categoryBg.isSelected = true
            holder.categoryText.typeface = Utility.getBoldTypeface(holder.itemView.context)
        } else {
            holder.categoryBg.isSelected = false
            holder.categoryText.typeface = Utility.getRegularTypeface(holder.itemView.context)
        }
        // Re-attaches the holder's own listener, which init already set.
        holder.itemView.setOnClickListener(holder.clickListener)
    }

    /**
     * Replaces the list but keeps selectedPosition, which may then point at a different category.
     */
    fun setCategories(categories: List<CategoryWordCardBean>) {
        this.categories.clear()
        this.categories.addAll(categories)
        notifyDataSetChanged()
    }

    /**
     * Does not notify; callers outside the click path must refresh the rows themselves for the
     * highlight to move.
     */
    fun setSelectedPosition(position: Int) {
        this.selectedPosition = position
    }

    inner class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val categoryBg: RelativeLayout by lazy { itemView.findViewById(R.id.category_bg) }
        val categoryText: TextView by lazy { itemView.findViewById(R.id.category_text) }
        val clickListener = View.OnClickListener {
            // Read before notifyDataSetChanged, after which RecyclerView reports no valid binding
            // position until the next layout pass.
            val tappedPosition = bindingAdapterPosition
            setSelectedPosition(position)
            notifyDataSetChanged()
            itemClickListener?.onItemClick(it, categories.get(position), tappedPosition, position)
        }

        init {
            itemView.setOnClickListener(clickListener)
        }
    }
}
