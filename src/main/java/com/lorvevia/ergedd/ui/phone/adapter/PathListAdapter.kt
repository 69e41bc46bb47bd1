/*
 * Lists plans, each as a titled row that holds its own nested RecyclerView of that plan's sheets.
 * appendData and replaceData fill the plan list and refresh everything. onBindViewHolder builds a
 * new PathListItemAdapter for each bound row, gives it the shared click listener and the row's
 * index, and picks a two-column grid on large screens or a vertical list otherwise. Because the
 * listener is copied at bind time, a call to setItemClickListener reaches only rows bound after
 * it.
 */
package com.lorvevia.ergedd.ui.phone.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.data.PlanListBean
import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemClickListener
import com.lorvevia.ergedd.util.DeviceUtils

class PathListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val items = mutableListOf<PlanListBean>()
    /**
     * Copied into each nested adapter when its row is bound, not read at click time.
     */
    private var itemClickListener: ItemClickListener? = null

    /**
     * Adds to the existing plans, then rebinds every row, each with a new nested adapter.
     */
    fun appendData(data: MutableList<PlanListBean>) {
        items.addAll(data)
        notifyDataSetChanged()
    }

    fun replaceData(data: MutableList<PlanListBean>) {
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }

    internal inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        val pathTitle: TextView by lazy {
            itemView.findViewById(R.id.path_title)
        }

        val pathList: RecyclerView by lazy {
            itemView.findViewById(R.id.rcy_path)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // There is only one view type, so every row uses VH and the cast in onBindViewHolder
        // holds.
        return 0

    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val listBean = items[position]
        (holder as VH).pathTitle.text = listBean.name
        val planSheets = listBean.sheets;
        // A plan with null or empty sheets gets its title set and no nested adapter.
        if (planSheets != null && planSheets.size > 0) {
            // A new nested adapter on each bind means the sheet list is rebuilt, losing any nested
            // scroll position, whenever the row rebinds.
            val pathListItemAdapter = PathListItemAdapter()
            if (DeviceUtils.isLargeScreen(holder.itemView.context)) {
                holder.pathList.layoutManager = GridLayoutManager(holder.itemView.context, 2)
            } else {
                holder.pathList.layoutManager =
                    LinearLayoutManager(holder.itemView.context, LinearLayoutManager.VERTICAL, false)
            }
            holder.pathList.adapter = pathListItemAdapter;
            pathListItemAdapter.itemClickListener = itemClickListener;
            // The outer plan index, not a sheet index, becomes the nested adapter's
            // selectedPosition.
            pathListItemAdapter.selectedPosition = position
            pathListItemAdapter.setData(planSheets)
        } else {
            // Clearing the adapter stops a recycled holder from still showing the previous plan's
            // sheets.
            holder.pathList.adapter = null
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Uses the same isLargeScreen check as the layout manager choice, so the horizontal row
        // layout always pairs with the two-column grid.
        val isTapPadding = DeviceUtils.isLargeScreen(parent.context)
        if (isTapPadding) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_path_list_horizontal, parent, false)
            return VH(view)
        }
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_path_list, parent, false)
        return VH(view)
    }

    fun setItemClickListener(itemClickListener: ItemClickListener?) {
        this.itemClickListener = itemClickListener
    }
}
