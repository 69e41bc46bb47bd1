/*
 * Shows a list of PlanSheetBean entries, each with a cover image, an episode count, a name and a
 * description, and reports taps to an optional ItemClickListener. The row layout is picked when
 * each holder is created: a horizontal layout on large screens and the standard one otherwise.
 * setData replaces the whole list and redraws every row. onBindViewHolder casts each entry to
 * PlanSheetBean, so items typed as Any must still hold only that type, or binding throws a
 * ClassCastException.
 */
package com.lorvevia.ergedd.ui.phone.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.makeramen.roundedimageview.RoundedImageView
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.data.PlanSheetBean
import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemClickListener
import com.lorvevia.ergedd.util.DeviceUtils
import com.lorvevia.ergedd.util.ImageLoader
import com.lorvevia.ergedd.view.CommonTextView

class PathListItemAdapter :RecyclerView.Adapter<PathListItemAdapter.VH>(){

    val items = ArrayList<Any>()

    var itemClickListener: ItemClickListener?= null
    /**
     * Not changed inside this adapter; it is only passed on to the listener with each tap.
     */
    var selectedPosition:Int = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {

        if (DeviceUtils.isLargeScreen(parent.context)) {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_path_sheet_horizontal, parent, false)
            return VH(v)
        } else {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_path_sheet, parent, false)
            return VH(v)
        }
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val item = items[position] as PlanSheetBean
        ImageLoader.loadImageWithPlaceholderRes(item.image,holder.coverImage,true,R.drawable.default_image_horizontal)
        // The count gets a suffix, so a resource_count of 12 shows as "12集".
        holder.countView.text = item.resource_count.toString()+"集"
        // Both branches are needed because holders are recycled: a view hidden for an item with no
        // name would otherwise stay hidden for the next item bound to that holder.
        if (TextUtils.isEmpty(item.name)){
            holder.nameView.visibility = View.GONE
        }else{
            holder.nameView.visibility = View.VISIBLE
            holder.nameView.text = item.name
        }
        if (TextUtils.isEmpty(item.description)){
            holder.descView.visibility = View.GONE
        }else{
            holder.descView.visibility = View.VISIBLE
            holder.descView.text = item.description
        }

        holder.itemView.setOnClickListener(holder.clickListener)
    }


    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * addAll copies the elements, so later changes to the caller's list do not reach the adapter
     * until setData is called again.
     */
    fun setData(d:List<Any>){
        items.clear()
        items.addAll(d)
        notifyDataSetChanged()
    }

    inner class VH(itemView:View):RecyclerView.ViewHolder(itemView) {
        /**
         * Each lookup runs once per holder, on first access, and is then reused on every rebind.
         */
        val coverImage: RoundedImageView
                by lazy {
                    itemView.findViewById<RoundedImageView>(R.id.iv_path)
                }
        val countView: CommonTextView by lazy {
            itemView.findViewById(R.id.ctv_count)
        }
        val nameView:TextView by lazy {
            itemView.findViewById(R.id.tv_video_name)
        }
        val descView:TextView by lazy {
            itemView.findViewById(R.id.tv_video_desc)
        }
        /**
         * The holder's position is read when the tap happens, not when the listener is built. This
         * lets one listener per holder serve whichever item is bound to it.
         */
        val clickListener = View.OnClickListener { view ->
            itemClickListener?.onItemClick(view, items[this.position], selectedPosition, this.position)
        }

        init {
            itemView.setOnClickListener(clickListener)
        }

    }

}
