/*
 * Feeds a horizontal RecyclerView of study-plan banner cards built from BannerData, with a wider
 * layout and card width on large screens. updateData fills items and records the tab index and
 * title, which the click handler later uses for tracking. Each card's click is routed by the
 * banner's type and link: study-plan links go to itemClickListener, phonics links open only on
 * newer Android, other links open through UrlRouter, and non-banner items open
 * BabyLevelDetailActivity. After a route completes, a home_click event is sent and shared
 * TrackParams fields are set.
 */
package com.lorvevia.ergedd.ui.phone.adapter

import android.os.Build
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.makeramen.roundedimageview.RoundedImageView
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.data.BannerData
import com.lorvevia.ergedd.router.UrlRouter
import com.lorvevia.ergedd.track.TrackParams
import com.lorvevia.ergedd.ui.phone.activity.BabyLevelDetailActivity
import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemClickListener
import com.lorvevia.ergedd.util.DeviceUtils
import com.lorvevia.ergedd.util.ImageLoader
import com.lorvevia.ergedd.util.ToastUtil
import com.lorvevia.ergedd.util.Utility
import com.lorvevia.track.TrackSdk

class StudyPlanRecommondAdapter : RecyclerView.Adapter<StudyPlanRecommondAdapter.VH>() {
    /**
     * Backing list owned by the adapter; updateData replaces its contents, and the click handler
     * reads from it using the holder's position.
     */
    val items: ArrayList<BannerData> = ArrayList()
    var itemClickListener: ItemClickListener? = null
    /**
     * Tab context set by updateData and used only to build tracking labels when a card is clicked.
     */
    var tabIndex: Int = 0;
    var tabTitle: String? = null

    /**
     * Sets card width and margins before filling in content, because the margins depend on where
     * the item sits in the row.
     */
    override fun onBindViewHolder(holder: VH, position: Int) {
        val data = items[position]
        if (DeviceUtils.isLargeScreen(holder.itemView.context)) {
            // Large screens use 392dp cards with a 40dp leading edge on the first card, 34dp gaps
            // between cards and a 40dp trailing edge on the last. With a single item, position 0
            // matches the first branch, so that card gets no 40dp right margin.
            val params = RelativeLayout.LayoutParams(Utility.dp2px(392), ViewGroup.LayoutParams.WRAP_CONTENT)
            when (position) {
                0 -> {
                    params.leftMargin = Utility.dp2px(40)
                    params.rightMargin = Utility.dp2px(0)
                }
                itemCount - 1 -> {
                    params.leftMargin = Utility.dp2px(34)
                    params.rightMargin = Utility.dp2px(40)
                }
                else -> {
                    params.leftMargin = Utility.dp2px(34)
                    params.rightMargin = Utility.dp2px(0)
                }
            }
            holder.mainLayout.layoutParams = params
        } else {
            // Phones use 302dp cards separated by 17dp, with an extra 17dp right margin only on
            // the last card; for example, three items get right margins of 0, 0 and 17dp.
            val params = RelativeLayout.LayoutParams(Utility.dp2px(302), ViewGroup.LayoutParams.WRAP_CONTENT)
            when (position) {
                itemCount - 1 -> {
                    params.leftMargin = Utility.dp2px(17)
                    params.rightMargin = Utility.dp2px(17)
                }
                else -> {
                    params.leftMargin = Utility.dp2px(17)
                    params.rightMargin = Utility.dp2px(0)
                }
            }
            holder.mainLayout.layoutParams = params
        }

        holder.nameView.text = data.title
        // Shows default_image_horizontal until the banner image has loaded.
        ImageLoader.loadImageWithPlaceholderRes(
            data.image,
            holder.imageView,
            true,
            R.drawable.default_image_horizontal
        )
    }

    /**
     * Inflates the horizontal card layout on large screens, which matches the 392dp width set in
     * onBindViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        if (DeviceUtils.isLargeScreen(parent.context)) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_study_plan_recommond_horizontal, parent, false)
            return VH(view)
        }
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_study_plan_recommond, parent, false)
        return VH(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Stores the tab context before replacing items, so click tracking for the new list reports
     * the new tab; notifyDataSetChanged then rebinds every card.
     */
    fun updateData(list: List<BannerData>, index: Int, title: String?) {
        tabIndex = index
        tabTitle = title
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Views are looked up lazily once per holder and reused across binds. The click listener is
     * attached once at creation and reads the current item at click time.
     */
    inner class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView by lazy { itemView.findViewById<RoundedImageView>(R.id.iv_path) }
        val nameView by lazy { itemView.findViewById<TextView>(R.id.ctv_name) }
        val mainLayout by lazy { itemView.findViewById<RelativeLayout>(R.id.main_layout) }
        private val clickListener = View.OnClickListener { v ->
            val data = items[position]
            val type = data.type
            val link = data.link
            val id = data.id
            val name = data.title
            // Only items of type banner with a non-empty link are routed by link. Everything else,
            // including banners without a link, opens BabyLevelDetailActivity with the item's id
            // and title.
            if ("banner" == type && !TextUtils.isEmpty(link)) {
                // Matches the link by substring: study-plan links go to itemClickListener together
                // with both the binding-adapter position and the position.
                if (link!!.indexOf("/study_plan") != -1) {
                    itemClickListener?.onItemClick(
                        itemView,
                        data,
                        bindingAdapterPosition,
                        position
                    )
                } else if (link.indexOf("/duodian-phonics") != -1) {
                    // On Android 10 (API 29) or lower, phonics links stop with a centered toast,
                    // and the early return also skips the tracking below.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                        ToastUtil.showNonEmptyCenterToast("当前系统版本过低，请升级系统或更换设备后再试")
                        return@OnClickListener
                    }
                    // Opens the phonics link only when Utility.isOpenBlocked returns false for
                    // this context; the tracking below runs either way.
                    if (!Utility.isOpenBlocked(v.context)) {
                        UrlRouter.openUrl(link)
                    }
                } else {
                    UrlRouter.openUrl(link)
                }
            } else {
                BabyLevelDetailActivity.start(itemView.context, id, name, false, true)
            }
            // Reports a 1-based position, so the third card is sent as 3, along with tab and sheet
            // labels built from truncated titles.
            TrackSdk.onEvent(
                "home_show", "home_click",
                "tab_" + tabIndex + "_" + TrackParams.truncate(tabTitle),
                (position + 1).toString(), "sheet",
                "sheet_" + id + "_" + TrackParams.truncate(name), null
            )
            // Writes the click context into shared TrackParams fields, overwriting the values from
            // any earlier click.
            TrackParams.lastView = "star"
            TrackParams.position = (position + 1)
            TrackParams.level = (tabIndex)
            // A null tabTitle is recorded as an empty string.
            TrackParams.itemId = (tabTitle ?: "")
        }

        init {
            itemView.setOnClickListener(clickListener)
        }
    }


}
