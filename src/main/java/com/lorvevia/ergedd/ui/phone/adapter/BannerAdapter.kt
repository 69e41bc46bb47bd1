/*
 * Supplies the base banner adapter with the layout, holder and binding for each page of a carousel
 * whose data are image strings. Every page uses item_banner whatever the viewType, and bindData
 * hands the string to ImageLoader with top_banner_icon as placeholder.
 */
package com.lorvevia.ergedd.ui.phone.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.util.ImageLoader
import com.lorvevia.ergedd.view.banner.BaseBannerAdapter

class BannerAdapter : BaseBannerAdapter<String, BannerAdapter.ViewHolder>() {

    override fun getLayoutId(viewType: Int): Int {
        return R.layout.item_banner
    }

    override fun createViewHolder(parent: ViewGroup, itemView: View, viewType: Int): ViewHolder {
        return ViewHolder(itemView)
    }

    override fun bindData(holder: ViewHolder, data: String, position: Int, pageSize: Int) {
        ImageLoader.loadImageWithPlaceholderRes(data, holder.imageView, true, R.drawable.top_banner_icon)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imageView: ImageView = itemView.findViewById(R.id.iv_banner)
    }
}
