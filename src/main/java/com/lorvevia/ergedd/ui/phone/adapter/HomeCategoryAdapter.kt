/*
 * Shows a horizontal row of category banners, inflating a wider layout on large screens and
 * filling each cell with the banner title and image. setData replaces the whole list and stores
 * the tab id and section title. Every click handler reads those two values, so setData has to run
 * before items are tapped for the tracking labels to be right. A click parses the banner link for
 * its id and name query parameters, sends a tracking event, writes the shared TrackParams fields
 * and then hands the link to UrlRouter.
 */
package com.lorvevia.ergedd.ui.phone.adapter

import android.net.Uri
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.makeramen.roundedimageview.RoundedImageView
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.data.BannerData
import com.lorvevia.ergedd.router.UrlRouter
import com.lorvevia.ergedd.track.TrackParams
import com.lorvevia.ergedd.util.DeviceUtils
import com.lorvevia.ergedd.util.ImageLoader
import com.lorvevia.ergedd.util.Utility
import com.lorvevia.track.TrackSdk

class HomeCategoryAdapter :
    RecyclerView.Adapter<HomeCategoryAdapter.VH>() {

    private val items = ArrayList<BannerData>()

    private var tabId: Int = 0
    private var title: String? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        return if (DeviceUtils.isLargeScreen(parent.context)) {
            VH(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_category_horizontal, parent, false)
            )
        } else {
            VH(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_category, parent, false)
            )
        }
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val data = items[position]
        // Only the edge cells get padding, which gives the row a margin at both ends. Inner cells
        // are reset to zero because a recycled holder keeps the padding from its previous
        // position. With a single item, position 0 is also the last one, so only the left padding
        // is applied.
        if (DeviceUtils.isLargeScreen(holder.itemView.context)){
            if (position == 0){
                holder.videoLayout.setPadding(Utility.dp2px(19),0,0,0)
            }else if (position == itemCount-1){
                holder.videoLayout.setPadding(0,0,Utility.dp2px(40),0)
            }else{
                holder.videoLayout.setPadding(0,0,0,0)
            }
        }else {
            if (position == 0){
                holder.videoLayout.setPadding(Utility.dp2px(7),0,0,0)
            }else if (position == itemCount-1){
                holder.videoLayout.setPadding(0,0,Utility.dp2px(17),0)
            }else{
                holder.videoLayout.setPadding(0,0,0,0)
            }
        }
        holder.titleView.text = data.title
        ImageLoader.loadImageWithPlaceholderRes(data.image,holder.coverImage, true, R.drawable.default_image_horizontal)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    inner class VH(view: View) : RecyclerView.ViewHolder(view) {

        private val clickListener: View.OnClickListener = View.OnClickListener {
            // A null or empty link does nothing: no event is sent and no navigation happens.
            val link = items[position].link
            if (!TextUtils.isEmpty(link)) {
                val uri = Uri.parse(link)
                val id = uri.getQueryParameter("id")
                val categoryName = uri.getQueryParameter("name")

                val tagStr = TrackParams.truncate(title)
                val categoryStr = TrackParams.truncate(categoryName)

                // The label joins the tab id and the truncated section title, and the value is the
                // 1-based position. The id is joined to the category name with no separator, and a
                // missing id query parameter is written as the text null.
                TrackSdk.onEvent(
                    "home_show",
                    "home_click",
                    "tab_" + tabId +"_"+ tagStr,
                    (position + 1).toString(),
                    "classify",
                    "classify_" + id +categoryStr,
                    null
                )
                // The shared tracking fields are written before openUrl, so they already describe
                // this click when navigation starts.
                TrackParams.lastView = "classify"
                TrackParams.position =(position + 1)
                TrackParams.level =(tabId)
                TrackParams.itemId =(title.orEmpty())

                UrlRouter.openUrl(link)
            }
        }

        val coverImage: RoundedImageView by lazy {
            itemView.findViewById(R.id.iv_category)
        }

        val videoLayout: LinearLayout by lazy {
            itemView.findViewById(R.id.iv_video_layout)
        }


        val titleView: TextView by lazy {
            itemView.findViewById(R.id.tv_category)
        }

        init {
            itemView.setOnClickListener(clickListener)
        }
    }

    fun setData(data: List<BannerData>, tabId: Int, title: String?) {
        this.tabId = tabId
        this.title = title
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }

}
