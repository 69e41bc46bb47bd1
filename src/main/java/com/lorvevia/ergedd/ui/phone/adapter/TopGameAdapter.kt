/*
 * Shows square ChildSongBannerItemModel thumbnails as plain ImageViews sized so that three fit
 * across the shorter screen side. setSource stores a level and a name. On a tap they are copied
 * into TrackParams, then the item's scheme is rewritten and opened through UrlRouter. items is a
 * public list that callers fill or replace. The adapter does not notify itself of those changes,
 * so callers have to.
 */
package com.lorvevia.ergedd.ui.phone.adapter

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SizeUtils
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.data.ChildSongBannerItemModel
import com.lorvevia.ergedd.router.UrlRouter
import com.lorvevia.ergedd.track.TrackParams
import com.lorvevia.ergedd.util.DisplayUtils
import com.lorvevia.ergedd.util.ImageLoader
import kotlin.math.min

/**
 * 正方形缩略图 banner 的 adapter
 */
class TopGameAdapter : RecyclerView.Adapter<TopGameAdapter.VH>() {

    private var sourceId = 0
    private var sourceName: String? = null
    /**
     * The screen size is read once when the adapter is built, so the item size does not follow
     * later size changes.
     */
    private val screenWidth = DisplayUtils.getDefaultScreenWidth()
    private val screenHeight = DisplayUtils.getDefaultScreenHeight()
    private val minScreenSide = min(screenHeight, screenWidth)
    /**
     * Three squares fit across the shorter screen side, so the size is the same in portrait and
     * landscape. For example, if 1080 minus SizeUtils.dp2px(60f) is 900, each square is 300.
     */
    private val itemWidth = (minScreenSide - SizeUtils.dp2px(60f)) / 3

    inner class VH(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        override fun onClick(v: View) {
            // The tracking fields are set before the route opens, and a null source name is stored
            // as an empty string.
            TrackParams.level = sourceId
            TrackParams.itemId = sourceName ?: ""
            // Looks up the item at bindingAdapterPosition when the tap happens.
            val scheme = items[bindingAdapterPosition].scheme
            if (!TextUtils.isEmpty(scheme)) {
                // Replaces one scheme prefix with another. A scheme without that prefix is opened
                // unchanged.
                UrlRouter.openUrl(scheme.replace("sourceapp://source.example", "targetapp://target.example"))
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val view = ImageView(parent.context)
        // A 7dp margin on each side leaves 14dp between neighbours. FIT_XY stretches the image to
        // fill the square.
        val params = RecyclerView.LayoutParams(itemWidth, itemWidth)
        params.marginStart = SizeUtils.dp2px(7f)
        params.marginEnd = SizeUtils.dp2px(7f)
        params.topMargin = SizeUtils.dp2px(4f)
        params.bottomMargin = SizeUtils.dp2px(4f)
        view.layoutParams = params
        view.scaleType = ImageView.ScaleType.FIT_XY
        return VH(view)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        // The holder itself is the click listener and is attached again on every bind.
        holder.itemView.setOnClickListener(holder)
        val thumb = items[position].thumb
        ImageLoader.loadImageWithPlaceholderRes(thumb, holder.itemView as ImageView, true, R.drawable.default_image_vertical)
    }

    override fun getItemCount(): Int = items.size

    fun setSource(sourceId: Int, sourceName: String?) {
        this.sourceId = sourceId
        this.sourceName = sourceName
    }

    /**
     * Changing this list does not refresh the view until the caller calls a notify method.
     */
    var items = ArrayList<ChildSongBannerItemModel>()

}
