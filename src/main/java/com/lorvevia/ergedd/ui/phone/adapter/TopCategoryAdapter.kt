/*
 * Shows Category entries as icon-and-name cells, using a horizontal cell layout on large screens,
 * where at most six cells appear. Padding goes only on the start of the first cell and the end of
 * the last, so the list gets outer margins with no spacing between cells. A tap sends only the
 * adapter position and the view to a ViewClickListener. Because items is public, the caller can
 * read the category at that position.
 */
package com.lorvevia.ergedd.ui.phone.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.lorvevia.ergedd.AppContext
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.data.Category
import com.lorvevia.ergedd.ui.phone.adapter.listener.ViewClickListener
import com.lorvevia.ergedd.util.DeviceUtils
import com.lorvevia.ergedd.util.ImageLoader
import com.lorvevia.ergedd.util.Utility

class TopCategoryAdapter :
    RecyclerView.Adapter<TopCategoryAdapter.VH>() {

    /**
     * Entries must be Category objects, since onBindViewHolder casts each one.
     */
    val items = ArrayList<Any>()
    var listener: ViewClickListener? = null

    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        val clickListener = View.OnClickListener {
            onClick(it)
        }
        val mainLayout by lazy { itemView.findViewById<ConstraintLayout>(R.id.main_layout) }
        val tvName by lazy { itemView.findViewById<TextView>(R.id.tvName) }
        val ivPic by lazy { itemView.findViewById<ImageView>(R.id.ivPic) }

        fun onClick(v: View) {
            // Reports bindingAdapterPosition as it is, so the listener gets -1 (NO_POSITION) if
            // the row is being removed at the moment of the tap.
            listener?.onViewClicked(bindingAdapterPosition, v)
        }

        init {
            itemView.setOnClickListener(clickListener)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        if (DeviceUtils.isLargeScreen(parent.context)) {
            val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_top_category_horizontal, parent, false)
            return VH(itemView)
        } else {
            val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_top_category, parent, false)
            return VH(itemView)
        }

    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val item = items[position] as Category
        if (DeviceUtils.isLargeScreen(holder.itemView.context)) {
            // The check for 0 comes first, so with a single item the only cell gets the start
            // padding and no end padding.
            when (position) {
                0 -> {
                    holder.mainLayout.setPadding(Utility.dp2px(16), 0, 0, 0)
                }
                // itemCount is the capped count, so on a large screen with more than six
                // categories the end padding lands on the sixth cell.
                itemCount - 1 -> {
                    holder.mainLayout.setPadding(0, 0, Utility.dp2px(16), 0)
                }
                else -> {
                    holder.mainLayout.setPadding(0, 0, 0, 0)
                }
            }
        } else {
            when (position) {
                0 -> {
                    holder.mainLayout.setPadding(Utility.dp2px(6), 0, 0, 0)
                }
                itemCount - 1 -> {
                    holder.mainLayout.setPadding(0, 0, Utility.dp2px(17), 0)
                }
                else -> {
                    holder.mainLayout.setPadding(0, 0, 0, 0)
                }
            }
        }
        // TextUtils.isEmpty treats null and empty the same, so either becomes an empty string
        // before loading.
        val imageUrl = if (TextUtils.isEmpty(item.icon)) "" else item.icon
        ImageLoader.loadImageWithPlaceholderRes(imageUrl, holder.ivPic, true, R.drawable.default_image_circle)
        holder.tvName.text = (items[position] as Category).name
        holder.itemView.setOnClickListener(holder.clickListener)

    }

    fun updateItems(d: List<Any>) {
        items.clear()
        items.addAll(d)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        // For example, 10 categories show 6 cells on a large screen and all 10 on a phone.
        return if (DeviceUtils.isLargeScreen(AppContext.getApplication())) {
            if (items.size > 6) return 6 else return items.size
        } else items.size
    }
}
