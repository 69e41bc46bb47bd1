/*
 * Shows a row of banner items, each with a round image and a title. Large screens get a different
 * item layout and wider edge padding. The row stays empty until updateData supplies the items
 * together with the index and name of the hosting tab. Tapping an item whose link is non-empty
 * sends a tracking event built from that tab context and the link's query parameters. It then
 * saves the click context in TrackParams and opens the link through UrlRouter.
 */
package com.lorvevia.ergedd.ui.phone.adapter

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

class StarAdapter : RecyclerView.Adapter<StarAdapter.VH>() {
    /**
     * Binding and the click listener both index this list by holder position, so its contents are
     * replaced only inside updateData, right before the full notify.
     */
    val items = ArrayList<BannerData>()
    /**
     * Tab context is set together with the items in updateData and is read only to build tracking
     * labels and TrackParams values.
     */
    var tabIndex = 0
        private set
    var tabName: String? = null
        private set

    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        val ivAudio: RoundedImageView by lazy { itemView.findViewById(R.id.iv_audio) }
        val tvAudio: TextView by lazy { itemView.findViewById(R.id.tv_audio) }
        val ivVideoLayout: LinearLayout by lazy { itemView.findViewById(R.id.iv_video_layout) }

        private val clickListener = View.OnClickListener {
            val item = items[position]
            if (!item.link.isNullOrEmpty()) {
                val link =item.link
                // Either query parameter may be null. A link ending in ?id=7&name=Foo yields the
                // label star_7_ followed by the truncated name.
                val uri = android.net.Uri.parse(link)
                val id = uri.getQueryParameter("id")
                val element = uri.getQueryParameter("name")
                TrackSdk.onEvent(
                    "home_show",
                    "home_click",
                    "tab_${tabIndex}_${TrackParams.truncate(tabName)}",
                    (position+1).toString(),
                    "star",
                    "star_${id}_${TrackParams.truncate(element)}",
                    null
                )
                // These values are written before UrlRouter.openUrl is called, so they already
                // hold this click's context when the route is opened.
                TrackParams.lastView = "star"
                TrackParams.position = position+1
                TrackParams.level = tabIndex
                TrackParams.itemId = tabName ?: ""
                UrlRouter.openUrl(item.link)
            }
        }

        init {
            itemView.setOnClickListener(clickListener)
        }
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val item = items[position]
        // The first item gets leading padding and the last gets trailing padding. Small screens
        // use 6dp and 17dp, large screens 19dp and 40dp. With a single item, only the first branch
        // runs. Middle items are reset to zero because recycled holders keep their old padding.
        if (position == 0) {
            if (DeviceUtils.isLargeScreen(holder.itemView.context)) {
                holder.ivVideoLayout.setPadding(Utility.dp2px(19),0,0,0)
            } else {
                holder.ivVideoLayout.setPadding(Utility.dp2px(6), 0, 0, 0)
            }
        } else if (position == itemCount - 1) {
            if (DeviceUtils.isLargeScreen(holder.itemView.context)) {
                holder.ivVideoLayout.setPadding(0, 0, Utility.dp2px(40), 0)
            } else {
                holder.ivVideoLayout.setPadding(0, 0, Utility.dp2px(17), 0)
            }
        }else{
            holder.ivVideoLayout.setPadding(0, 0, 0, 0)
        }
        holder.tvAudio.text = item.title
        ImageLoader.loadImageWithPlaceholderRes(item.image,holder.ivAudio,true, R.drawable.default_image_circle)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        // The layout depends only on screen size, and viewType is ignored.
        return if (DeviceUtils.isLargeScreen(parent.context)) {
            VH(LayoutInflater.from(parent.context).inflate(R.layout.item_star_horizontal, parent, false))
        } else {
            VH(LayoutInflater.from(parent.context).inflate(R.layout.item_star, parent, false))
        }
    }

    fun updateData(list: List<BannerData>, index: Int,name:String?) {
        this.tabIndex = index
        tabName =name
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
