/*
 * A RecyclerView adapter that lists subtitles and highlights one selected row with bold text, a
 * darker colour and a selected background. setData replaces the whole list and clamps the selected
 * index into range. A click on an unselected row first asks the optional listener whether to
 * switch. If the listener agrees, or there is no listener, the selection moves and every row is
 * rebound.
 */
package com.lorvevia.ergedd.view

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.data.Subtitle

/**
 * 字幕列表适配器
 */
class SubtitlePopupAdapter : RecyclerView.Adapter<SubtitlePopupAdapter.VH>() {

    /**
     * Because this is a fun interface, callers can pass a lambda.
     */
    fun interface OnSubtitleItemClickListener {
        /**
         * @return true 时才会在列表内触发切换选中字幕的动作
         */
        fun onSubtitleItemClick(subtitle: Subtitle, position: Int): Boolean
    }

    private val items = mutableListOf<Subtitle>()
    /**
     * After setData this index is inside items, or 0 when items is empty.
     */
    private var selectedPosition = 0
    private var itemClickListener: OnSubtitleItemClickListener? = null

    @SuppressLint("NotifyDataSetChanged")
    fun setData(subtitles: List<Subtitle>?, selectedPos: Int) {
        items.clear()
        subtitles?.let { items.addAll(it) }
        // The index is clamped. With 3 items, a selectedPos of 5 or -1 becomes 2. With no items it
        // becomes 0.
        selectedPosition = if (selectedPos in items.indices) selectedPos else (items.size - 1).coerceAtLeast(0)
        notifyDataSetChanged()
    }

    fun setOnSubtitleItemClickListener(listener: OnSubtitleItemClickListener?) {
        this.itemClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_subtitle_popup, parent, false)
        return VH(view)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val item = items[position]
        holder.textView.text = item.name

        // Both branches set the typeface, colour and background, because recycled holders keep
        // whatever a previous bind gave them.
        if (position == selectedPosition) {
            holder.textView.setTypeface(null, Typeface.BOLD)
            holder.textView.setTextColor(ContextCompat.getColor(holder.itemView.context,R.color.color_333333))
            holder.rootLayout.background = ContextCompat.getDrawable(holder.itemView.context,R.drawable.bg_speed_popup_item_selected)
        } else {
            holder.textView.setTypeface(null, Typeface.NORMAL)
            holder.textView.setTextColor(ContextCompat.getColor(holder.itemView.context,R.color.color_B2333333))
            holder.rootLayout.setBackgroundColor(Color.TRANSPARENT)
        }

        holder.itemView.setOnClickListener {
            // Tapping the row that is already selected does nothing and does not call the
            // listener.
            if (position == selectedPosition) return@setOnClickListener
            // A null listener counts as consent, so the selection switches.
            val shouldChangeSelected = itemClickListener?.onSubtitleItemClick(items[position], position) ?: true
            if (!shouldChangeSelected) return@setOnClickListener

            selectedPosition = position
            // A full refresh restyles both the old selected row and the new one.
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int = items.size

    class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The holder finds the two views once, so each bind only sets their values.
         */
        val rootLayout: FrameLayout = itemView.findViewById(R.id.fl_subtitle_item_root)
        val textView: TextView = itemView.findViewById(R.id.tv_subtitle_item)
    }
}
