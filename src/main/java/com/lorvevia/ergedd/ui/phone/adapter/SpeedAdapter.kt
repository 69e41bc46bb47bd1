/*
 * Lists playback speed options as TripeSpeed rows and highlights one selected row through the text
 * view's selected state. setItems stores the selected index before replacing the data, so a single
 * full redraw already shows the right highlight. Later taps move the selection and then inform an
 * ItemClickListener. Selection lives only in selectedPosition, and every change redraws all rows.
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
import com.lorvevia.ergedd.util.Utility

/**
 * 倍速播放选择
 */
class SpeedAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    val items = arrayListOf<Any>()
    var listener: ItemClickListener? = null

    private var selectedPosition = 0

    /**
     * There is no bounds check, so an index outside the list leaves no row highlighted.
     */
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
        // The last row gets 17dp of right padding instead of 21dp. All rows keep 21dp left and 5dp
        // top and bottom, and padding is set on every bind because holders are reused.
        if (position == itemCount - 1) {
            holder.lineLayout.setPadding(Utility.dp2px(21), Utility.dp2px(5), Utility.dp2px(17), Utility.dp2px(5))
        } else {
            holder.lineLayout.setPadding(Utility.dp2px(21), Utility.dp2px(5), Utility.dp2px(21), Utility.dp2px(5))
        }

        if (position == selectedPosition) {
            holder.textView.isSelected = true
        } else {
            holder.textView.isSelected = false
        }

        holder.itemView.setOnClickListener(holder.clickListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_subtitle_choice, parent, false)
        return VH(view)
    }

    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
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
            // Tapping the row that is already selected does nothing, so the listener only hears
            // about real changes.
            if (selectedPosition == position) return
            // This is captured before setSelectedPosition triggers a full redraw. It is then sent
            // as the listener's third argument, alongside the tapped position.
            val tappedAdapterPosition = bindingAdapterPosition
            setSelectedPosition(position)
            listener?.let {
                it.onItemClick(view, items[position], tappedAdapterPosition, position)
            }
        }


    }

    override fun getItemViewType(position: Int): Int = 0
}
