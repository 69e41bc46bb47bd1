/*
 * Shows one row per CategoryData, each row holding its own horizontal list of that category's
 * options. Every bind creates a fresh CategoryContentAdapter and a new horizontal
 * LinearLayoutManager for the row's inner RecyclerView. It passes the shared listener on and hands
 * over the options list.
 */
package com.lorvevia.ergedd.ui.phone.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.data.CategoryData
import com.lorvevia.ergedd.data.OptionData
import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemClickListener

class CategoryAdapter : RecyclerView.Adapter<CategoryAdapter.VH>() {

    val items = ArrayList<CategoryData>()
    var listener: ItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_cagegory, parent, false)
        return VH(view)
    }

    /**
     * Replaces the whole list and rebinds every visible row, so each of those rows builds a new
     * inner adapter.
     */
    fun replaceItems(d: List<CategoryData>) {
        this.items.clear()
        this.items.addAll(d)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        // A new inner adapter on every bind means a recycled row starts fresh instead of showing
        // the options of the row it held before.
        val adapter = CategoryContentAdapter()

        holder.recyclerView.layoutManager =
            LinearLayoutManager(holder.itemView.context, RecyclerView.HORIZONTAL, false)
        holder.recyclerView.adapter = adapter
        // The outer row index is given to selectedPosition, not an index within the options.
        adapter.selectedPosition = position
        adapter.listener = listener
        val data: List<OptionData> = items[position].options
        adapter.setItems(data)
    }

    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        val recyclerView by lazy { itemView.findViewById<RecyclerView>(R.id.rcy_category) }

    }
}
