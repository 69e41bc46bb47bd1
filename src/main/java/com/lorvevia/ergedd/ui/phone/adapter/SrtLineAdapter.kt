/*
 * Shows the parsed subtitle lines in a RecyclerView and marks at most one row as selected. Callers
 * fill it with replaceItems and pick a row with selectPosition, and each of these redraws every
 * row. onBindViewHolder then gives only the row whose index equals selectedPosition the icon, the
 * selected background behind the time view and red text. Each bind reattaches the shared click
 * listener, so a click reports the row's current item and position.
 */
package com.lorvevia.ergedd.ui.phone.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemClickListener
import com.lorvevia.ergedd.util.SubtitleLine

/**
 * 字幕校验列表适配器
 */
class SrtLineAdapter : RecyclerView.Adapter<SrtLineAdapter.VH>() {
    private val items = ArrayList<SubtitleLine>()
    /**
     * -1 means no row is selected: positions start at 0, so no row matches and every row draws in
     * the unselected style.
     */
    private var selectedPosition: Int = -1

    /**
     * Returns the backing list itself, so callers index the same lines the rows show.
     */
    fun getItems(): ArrayList<SubtitleLine> = items

    var onItemClickListener: ItemClickListener? = null

    override fun onBindViewHolder(holder: VH, position: Int) {
        holder.tvContent.text = items[position].content
        if (selectedPosition == position) {
            holder.ivIcon.visibility = View.VISIBLE
            holder.tvTime.setBackgroundResource(R.drawable.shape_fix_subtitle_selected)
            holder.tvContent.setTextColor(Color.RED)
        } else {
            // View holders are recycled, so unselected rows must reset the icon, background and
            // color, or they could keep a previous row's selected style.
            holder.ivIcon.visibility = View.GONE
            holder.tvTime.background = null
            holder.tvContent.setTextColor(0x66000000)
        }
        holder.setOnItemClickListener(onItemClickListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        return VH(LayoutInflater.from(parent.context).inflate(R.layout.item_fix_subtitle, parent, false))
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Null and empty input both leave the list empty. selectedPosition is not reset here.
     */
    fun replaceItems(list: List<SubtitleLine>?) {
        items.clear()
        if (!list.isNullOrEmpty()) {
            items.addAll(list)
        }
        notifyDataSetChanged()
    }

    fun selectPosition(position: Int) {
        selectedPosition = position
        notifyDataSetChanged()
    }

    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        val tvTime: TextView by lazy { itemView.findViewById(R.id.tvTime) }
        val ivIcon: ImageView by lazy { itemView.findViewById(R.id.ivIcon) }
        val tvContent: TextView by lazy { itemView.findViewById(R.id.tvContent) }

        fun setOnItemClickListener(listener: ItemClickListener?) {
            itemView.setOnClickListener {
                // The position is read when the click happens rather than at bind time, so the
                // item passed along matches the row's current place in the list.
                listener?.onItemClick(it, items[bindingAdapterPosition], bindingAdapterPosition, it.id)
            }
        }
    }
}
