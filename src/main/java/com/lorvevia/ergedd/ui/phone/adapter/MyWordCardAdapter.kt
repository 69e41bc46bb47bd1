/*
 * Shows word-card categories, each row holding an optional banner image above a nested grid of
 * that category's cards. setItems replaces the data and addItems appends to it, and both redraw
 * all rows; getItems returns the backing list itself. Each bind builds a fresh
 * MyWordCardContentAdapter for the row and hands it the current itemClickListener, so the listener
 * must be set before rows bind for nested cards to report taps.
 */
package com.lorvevia.ergedd.ui.phone.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.makeramen.roundedimageview.RoundedImageView
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.data.CategoryWordCardBean
import com.lorvevia.ergedd.data.MyWordCard
import com.lorvevia.ergedd.ui.phone.adapter.listener.WordCardClickListener
import com.lorvevia.ergedd.util.DeviceUtils
import com.lorvevia.ergedd.util.ImageLoader
import com.lorvevia.ergedd.util.DisplayUtils

class MyWordCardAdapter :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(){
    private val items = ArrayList<CategoryWordCardBean>()

    /**
     * Callers get the live list, and changes made through it are not notified to the RecyclerView.
     */
    fun getItems(): ArrayList<CategoryWordCardBean> {
        return this.items
    }

    /**
     * New categories go after the existing ones, and the whole list is redrawn.
     */
    fun addItems(items: List<CategoryWordCardBean>) {
        this.items.addAll(items)
        this.notifyDataSetChanged()
    }

    fun setItems(items: List<CategoryWordCardBean>) {
        this.items.clear()
        this.items.addAll(items)
        this.notifyDataSetChanged()
    }

    /**
     * There is a single view type, which is why onBindViewHolder can cast every holder to VH.
     */
    override fun getItemViewType(position: Int): Int {
        return 0
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(vh: RecyclerView.ViewHolder, position: Int) {
        val holder = vh as VH
        val item = items[position]
        val list: List<MyWordCard>? = item.cards
        // A nested grid is only built when the category has cards. Otherwise the nested list's
        // adapter is cleared.
        if (list != null && list.size > 0) {
            // A new adapter and layout manager are made on every bind, so nested grid state is not
            // carried across recycling; the grid has 6 columns on tablets and 3 otherwise, and the
            // outer row position is passed as the selected position.
            val typedAdapter: MyWordCardContentAdapter = MyWordCardContentAdapter()
            holder.cardRecycler.layoutManager = GridLayoutManager(
                holder.itemView.context, if (DeviceUtils.isTabletOrEnabled(
                        holder.itemView.context)
                ) 6 else 3
            )
            holder.cardRecycler.adapter = typedAdapter
            // The listener is copied at bind time, so setting it later reaches only rows bound
            // afterwards.
            typedAdapter.itemClickListener = itemClickListener
            typedAdapter.setSelectedPosition(position)
            typedAdapter.replaceData(list, 1)
        } else {
            // Clearing the adapter keeps a recycled holder from showing the previous category's
            // cards.
            holder.cardRecycler.adapter = null
        }
        bindCategory(holder, item)
    }


    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        val cardRecycler by lazy {
            itemView.findViewById<RecyclerView>(R.id.rcy_my_word_card)
        }
        val categoryLayout by lazy {
            itemView.findViewById<LinearLayout>(R.id.word_card_category_layout)
        }
        val categoryImage by lazy{
            itemView.findViewById<RoundedImageView>(R.id.word_card_category_image)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {


        // Tablets use a separate row layout; both layouts must contain the ids that VH looks up.
        if (DeviceUtils.isTabletOrEnabled(parent.context)) {
            val view =
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_my_word_card_horizontal, parent, false)
            return VH(view)
        } else {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.item_my_word_card, parent, false)
            return VH(view)
        }
    }
    var itemClickListener: WordCardClickListener? = null

    fun bindCategory(holder: VH, item: CategoryWordCardBean) {
        val imgUrl = item.image
        // A null or empty image URL hides the whole banner area.
        if (TextUtils.isEmpty(imgUrl)) {
            holder.categoryLayout.visibility = View.GONE
        } else {
            holder.categoryLayout.visibility = View.VISIBLE
            // On non-tablets the banner height is the shorter screen side times 62/332 in integer
            // math, so 1080 px gives 201 px; tablets keep the height set by the layout.
            if (!DeviceUtils.isTabletOrEnabled(holder.itemView.context)) {
                val minSize =
                    Math.min(DisplayUtils.getScreenWidth(holder.itemView.context), DisplayUtils.getScreenHeight(holder.itemView.context))
                val imageHeight = minSize * 62 / 332
                val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imageHeight)
                holder.categoryImage.setLayoutParams(layoutParams)
            }
            // The default category drawable is shown until the image loads.
            ImageLoader.loadImageWithPlaceholderRes(imgUrl, holder.categoryImage, true, R.drawable.default_word_card_category)
        }
    }
}
