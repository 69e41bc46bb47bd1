/*
 * Shows one icon per study duration entry and marks an icon selected when its value is positive.
 * setItems replaces all entries and redraws the list. A tap is forwarded to the listener given to
 * setItemClickListener, if one is set.
 */
package com.lorvevia.ergedd.ui.phone.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.data.StudyDurationDataBean
import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemClickListener
import com.lorvevia.ergedd.util.DeviceUtils

/**
 *
 * Describe : // 学习时间
 *
 */
class HomeStudyDurationListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val items = ArrayList<StudyDurationDataBean>()

    private var itemClickListener: ItemClickListener? = null

    fun setItemClickListener(clickListener: ItemClickListener?) {
        this.itemClickListener = clickListener
    }

    fun setItems(data: List<StudyDurationDataBean>) {
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * There is only one view type, which is what lets onBindViewHolder cast every holder to VH.
     */
    override fun getItemViewType(position: Int): Int {
        return 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as VH
        // A value of 0 or below clears the selected state. This matters because a recycled holder
        // may still be selected from an earlier entry.
        if (items.get(position).value > 0) {
            holder.image.isSelected = true
        } else {
            holder.image.isSelected = false
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return if (DeviceUtils.isLargeScreen(parent.context)) {
            VH(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_home_sutdy_duration_list_horizontal, parent, false)
            )
        } else {
            VH(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_home_sutdy_duration_list, parent, false)
            )
        }
    }

    inner class VH(view: View) : RecyclerView.ViewHolder(view) {

        val image: ImageView by lazy {
            itemView.findViewById(R.id.iv_study_duration)
        }

        /**
         * The listener receives the clicked view, the entry, and the position twice: once from
         * bindingAdapterPosition and once from position. If no listener is set, the tap is
         * ignored.
         */
        private val clickListener: View.OnClickListener = View.OnClickListener { view ->
            itemClickListener?.onItemClick(
                view,
                items[position],
                bindingAdapterPosition,
                position
            )
        }

        init {
            itemView.setOnClickListener(clickListener)
        }
    }

}
