/*
 * Backs a RecyclerView of study-duration entries. setItems replaces the whole list.
 * onCreateViewHolder picks a large-screen or regular row layout, and onBindViewHolder marks each
 * row's image as selected when its value is above zero. Each row's root view sends clicks through
 * the holder's listener to the adapter-level itemClickListener, which receives the clicked item
 * and its positions.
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

class ProfileStudyDurationListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Both binding and click handling index this list by adapter position, so its contents should
     * change through setItems, which also tells the RecyclerView to redraw.
     */
    val items: MutableList<StudyDurationDataBean> = ArrayList()
    var itemClickListener: ItemClickListener? = null

    /**
     * Copies the elements of d into the adapter's own list rather than keeping the caller's
     * reference, then redraws every row; an empty d clears the display.
     */
    fun setItems(d: List<StudyDurationDataBean>) {
        items.clear()
        items.addAll(d)
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int) = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (DeviceUtils.isLargeScreen(parent.context)) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_profile_sutdy_duration_list_horizontal, parent, false)
            VH(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_profile_sutdy_duration_list, parent, false)
            VH(view)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as VH
        val studyDurationDataBean = items[position]
        // A value of 5 gives selected, while 0 or -1 gives unselected. Both branches assign the
        // state, so a recycled holder never keeps the previous row's selection.
        if(studyDurationDataBean.value>0){
            vh.ivStudyDuration.isSelected = true
        }else{
            vh.ivStudyDuration.isSelected =false
        }
    }

    override fun getItemCount() = items.size

    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        val ivStudyDuration: ImageView by lazy { view.findViewById(R.id.iv_study_duration) }
        val clickListener = View.OnClickListener { v -> onItemClick(this@ProfileStudyDurationListAdapter, this, v) }

        init {
            view.setOnClickListener(clickListener)
        }
    }

    private fun onItemClick(
            adapter: ProfileStudyDurationListAdapter,
            holder: VH,
            view: View
    ) {
        // Nothing happens when no listener is set. The item is looked up by holder.position at
        // click time, so it matches the row's current place rather than the place it had when it
        // was bound.
        if (adapter.itemClickListener != null) {
            adapter.itemClickListener!!.onItemClick(view, adapter.items[holder.position],holder.bindingAdapterPosition, holder.position)
        }
    }
}
