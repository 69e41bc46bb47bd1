/*
 * Lists study statistics, each row showing a value, its unit and a name from a
 * SheetDetailDataBean, and passes taps to an optional ItemClickListener. The row layout is picked
 * once per holder: a horizontal variant on large screens, the regular one otherwise. replaceItems
 * swaps the whole list and redraws every row.
 */
package com.lorvevia.ergedd.ui.phone.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.data.SheetDetailDataBean
import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemClickListener
import com.lorvevia.ergedd.util.DeviceUtils
import com.lorvevia.ergedd.util.Utility

class BabyDetailStudyAdapter : RecyclerView.Adapter<BabyDetailStudyAdapter.VH>() {

    val items = ArrayList<SheetDetailDataBean>()
    var listener: ItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        var view: View? = null
        view = if (DeviceUtils.isLargeScreen(parent.context)) {
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_baby_detail_study_horizontal, parent, false)
        }else{
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_baby_detail_study, parent, false)
        }

        return VH(view)
    }

    /**
     * Clears before adding, so d fully replaces the old contents and an empty d leaves the list
     * empty. notifyDataSetChanged then rebinds every row without item animations.
     */
    fun replaceItems(d: List<SheetDetailDataBean>) {
        this.items.clear()
        this.items.addAll(d)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val item = items[position]
        holder.valueView.text = item.value
        holder.unitView.text = item.unit
        holder.nameView.text = item.name
        holder.itemView.setOnClickListener(holder.clickListener)
    }

    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        val valueView: TextView by lazy { itemView.findViewById<TextView>(R.id.baby_study_minute) }
        val nameView: TextView by lazy { itemView.findViewById<TextView>(R.id.baby_study_minute_desc) }
        val unitView: TextView by lazy { itemView.findViewById<TextView>(R.id.baby_study_minute_text) }

        /**
         * Built once per holder and reused across binds. It reads listener only when tapped, so a
         * listener set after binding still gets the click, and it passes both
         * bindingAdapterPosition and position.
         */
        val clickListener = View.OnClickListener { v ->
            listener?.onItemClick(v, items[position], bindingAdapterPosition, position)
        }

        init {
            // The typeface does not depend on the bound item, so it is set once when the holder is
            // created.
            this.valueView.typeface = Utility.getTypeface(itemView.context)
            this.itemView.setOnClickListener(clickListener)
        }
    }
}
