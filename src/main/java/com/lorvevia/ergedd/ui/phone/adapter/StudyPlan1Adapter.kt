/*
 * Lists the parts of a study plan. Each row shows an icon, a title and an optional description. It
 * also has a background whose height comes from the screen's shorter side, and a nested vertical
 * list of the part's children. That list is filled by a new StudyPlay1ItemAdapter on every bind.
 * Only the last row shows the footer image. Tapping a row's icon opens a web page for that part's
 * id through UrlRouter and logs a click event.
 */
package com.lorvevia.ergedd.ui.phone.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.data.Plans
import com.lorvevia.ergedd.router.UrlRouter
import com.lorvevia.ergedd.util.ImageLoader
import com.lorvevia.ergedd.util.DisplayUtils
import com.lorvevia.track.TrackSdk

class StudyPlan1Adapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Callers fill this list directly, and the adapter never notifies of changes itself. Binding
     * and the icon click listener both index it by position.
     */
    val items = ArrayList<Plans>()
    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as VH
        val content = items[position]
        // When the icon is empty, the load is skipped and the view is left as it is.
        if (!TextUtils.isEmpty(content.icon)) {
            ImageLoader.loadImageWithPlaceholderRes(content.icon, vh.ivDetail, true, R.drawable.grade_part_icon)
        }
        vh.tvPartTitle.text = content.title
        // An empty or null description is set to GONE so it takes no space. Otherwise VISIBLE is
        // set explicitly to undo GONE on a recycled holder.
        if (TextUtils.isEmpty(content.description)) {
            vh.tvPartDesc.visibility = View.GONE
        } else {
            vh.tvPartDesc.visibility = View.VISIBLE
            vh.tvPartDesc.text = content.description
        }
        var min = Math.min(
            DisplayUtils.getScreenWidth(holder.itemView.context),
            DisplayUtils.getScreenHeight(holder.itemView.context)
        )
        // Integer math keeps a 360:546 ratio against the shorter screen side. For example, a 720px
        // side gives 720*546/360 = 1092px, applied at full parent width.
        var height = min * 546 / 360
        var layoutParams = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,height
        )
        vh.ivPartBg.layoutParams = layoutParams
        if (!TextUtils.isEmpty(content.bg)) {
            ImageLoader.loadImageWithPlaceholderRes(content.bg, vh.ivPartBg, true, R.drawable.grade_path_bg)
        }
        // The child adapter receives the part title. When children is null, setItems is never
        // called.
        val adapter = StudyPlay1ItemAdapter()
        adapter.partTitle =content.title
        vh.rcyPlan.layoutManager = LinearLayoutManager(holder.itemView.context)
        vh.rcyPlan.adapter = adapter
        val children = content.children
        if (children!=null){
            adapter.setItems(children)
        }
        // Footer visibility is set both ways because recycled holders keep their previous state.
        if (position==items.size-1){
            vh.homeFooter.visibility =View.VISIBLE
        }else{
            vh.homeFooter.visibility=View.GONE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return VH(LayoutInflater.from(parent.context).inflate(R.layout.item_study_plan1, parent, false))
    }


    override fun getItemViewType(position: Int): Int {
        // There is only one row type, so every row uses item_study_plan1.
        return 0
    }

    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        val ivDetail: ImageView by lazy { itemView.findViewById(R.id.grade_part_detail) as ImageView }
        val tvPartTitle: TextView by lazy { itemView.findViewById(R.id.grade_part_title) as TextView }
        val tvPartDesc: TextView by lazy { itemView.findViewById(R.id.grade_part_desc) as TextView }
        val ivPartBg: ImageView by lazy { itemView.findViewById(R.id.iv_grade_part_bg) as ImageView }
        val rcyPlan: RecyclerView by lazy { itemView.findViewById(R.id.rcy_plan) as RecyclerView }
        val homeFooter: ImageView by lazy { itemView.findViewById(R.id.home_footer) as ImageView }
        private val clickListener = View.OnClickListener {
            // The part id is put into a page address, which is nested as the url query parameter
            // of an in-app route with hideTitleBar and hideStateBar set to true.
            val id = items[position].id
            val gameUrl = "http://pay.app.example/gameInfo?id=${id}"
            UrlRouter.openUrl("hlerge://app.example/home/commonwebView?url=${gameUrl}&hideTitleBar=true&hideStateBar=true")
            // The event is logged after the route opens, and its label is "intro_" plus the part
            // title.
            TrackSdk.onEvent("learn_show", "learn_click", null, "intro_"+items[position].title, "intro")
        }
        init {
            // Only the icon responds to taps, not the whole row.
            ivDetail.setOnClickListener(clickListener)
        }
    }
}
