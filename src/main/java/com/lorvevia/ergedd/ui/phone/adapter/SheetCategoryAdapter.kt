/*
 * Shows sheet categories as cells with an image and a name. The adapter is typed to its own VH, so
 * binding needs no cast. setItems replaces the list, and binding either loads each category's
 * image or clears it. A click on a row's root view hands the item at bindingAdapterPosition to
 * itemClickListener.onItemClick.
 */
package com.lorvevia.ergedd.ui.phone.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.data.SheetScreenBean
import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemClickListener
import com.lorvevia.ergedd.util.DeviceUtils
import com.lorvevia.ergedd.util.ImageLoader

class SheetCategoryAdapter : RecyclerView.Adapter<SheetCategoryAdapter.VH>() {
    var itemClickListener: ItemClickListener? = null
    val items: MutableList<SheetScreenBean> = ArrayList()

    /**
     * Copies d into the adapter's own list and redraws all cells.
     */
    fun setItems(d: List<SheetScreenBean>) {
        items.clear()
        items.addAll(d)
        notifyDataSetChanged()
    }

    /**
     * The viewType argument is not used; the layout depends only on the large-screen check.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        return if (DeviceUtils.isLargeScreen(parent.context)) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_sheet_category_horizontal, parent, false)
            VH(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_sheet_category, parent, false)
            VH(view)
        }
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val data = items[position]
        // A null or empty image clears the ImageView instead of loading, so a recycled cell does
        // not keep the picture it showed before.
        if (!TextUtils.isEmpty(data.image)) {
            ImageLoader.loadImageWithPlaceholderRes(data.image, holder.ivPic, true,R.drawable.default_image_vertical)
        } else {
            holder.ivPic.setImageDrawable(null)
        }
        holder.tvName.text = data.name
        holder.itemView.setOnClickListener(holder.clickListener)
    }

    override fun getItemCount() = items.size

    /**
     * The image and name views are looked up lazily on first access. clickListener is created once
     * per holder and reused on every bind.
     */
    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        val ivPic: ImageView by lazy { view.findViewById(R.id.ivPic) }
        val tvName: TextView by lazy { view.findViewById(R.id.tvName) }
        val clickListener = View.OnClickListener { v -> onItemClick(this@SheetCategoryAdapter, this, v) }

        init {
            view.setOnClickListener(clickListener)
        }
    }

    private fun onItemClick(
            adapter: SheetCategoryAdapter,
            holder: VH,
            view: View
    ) {
        if (adapter.itemClickListener != null) {
            // The item is chosen by bindingAdapterPosition, which is also passed as the third
            // argument, while the fourth argument is holder.position.
            adapter.itemClickListener!!.onItemClick(view, adapter.items[holder.bindingAdapterPosition], holder.bindingAdapterPosition, holder.position)
        }
    }
}
