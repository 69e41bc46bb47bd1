/*
 * Adapter for a vertical list of plan rows, where each row shows either one custom view or a title
 * bar above a nested album list. A row whose other_template_type is 1 to 4 puts a GameView,
 * BannerView, CategoryView or StarView into a frame layout and hides the title. Any other value
 * shows the title bar plus a nested RecyclerView, and its adapter, layout manager and padding are
 * picked from template_type and screen size. setData or setPlans replace the rows, and
 * setExtraAlbums or appendExtraAlbums feed the extra album list, each followed by a full refresh.
 * setData also stores the lifecycle, sourceType and pageName that custom views read when they
 * bind. Title taps go to moreClickListener with the row position, and itemClickListener is passed
 * down to every nested album adapter.
 */
package com.lorvevia.ergedd.ui.phone.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.data.Album
import com.lorvevia.ergedd.data.StudyPlan
import com.lorvevia.ergedd.ui.phone.adapter.listener.AlbumItemClickListener
import com.lorvevia.ergedd.ui.phone.adapter.listener.ViewClickListener
import com.lorvevia.ergedd.util.DeviceUtils
import com.lorvevia.ergedd.util.ImageLoader
import com.lorvevia.ergedd.util.Utility
import com.lorvevia.ergedd.view.BannerView
import com.lorvevia.ergedd.view.CategoryView
import com.lorvevia.ergedd.view.GameView
import com.lorvevia.ergedd.view.StarView

class StudyPlanAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Only setData sets sourceType and pageName, and onBindViewHolder passes them to the four
     * custom template views but never to the album adapters.
     */
    private var sourceType: Int = 0
    private var pageName: String? = null
    /**
     * These four constants are both the view types and the other_template_type values that pick a
     * custom view; getItemViewType maps every other value to -1.
     */
    private val typeGame = 1
    private val typeBanner = 2
    private val typeCategory = 3
    private val typeStar = 4

    /**
     * getItemCount and every bind index into this public list, so changing it directly instead of
     * through the setters needs a notify call from the caller.
     */
    val plans = ArrayList<StudyPlan>()
    /**
     * Only rows with template_type 6 read this list, and only when that plan's own albums list is
     * non-empty.
     */
    private val extraAlbums = ArrayList<Album>()
    /**
     * Stays null until setData runs, and is then passed to BannerView.bindBanners.
     */
    private var lifecycle: Lifecycle? = null
    /**
     * When this equals "v2", plan rows load v2_icon, otherwise icon.
     */
    private var sourceStr: String? = null
    var moreClickListener: ViewClickListener? = null
    var itemClickListener: AlbumItemClickListener? = null

    /**
     * Adds without clearing, then refreshes the whole list because any row with template_type 6
     * may show these albums.
     */
    fun appendExtraAlbums(data: List<Album>) {
        extraAlbums.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * Returns the backing list itself, so later appends and clears show through to the caller.
     */
    fun getExtraAlbumList(): List<Album> {
        return extraAlbums
    }

    /**
     * 更新学习计划列表
     *
     * @param data 学习计划列表
     */
    fun setData(
        lifecycle: Lifecycle,
        data: List<StudyPlan>, sourceType: Int, pageName: String?, sourceStr: String,
    ) {
        // Unlike setPlans, this also replaces lifecycle, sourceType and pageName, which custom
        // template rows read when they bind.
        this.lifecycle = lifecycle
        this.sourceStr = sourceStr
        this.sourceType = sourceType
        this.pageName = pageName
        // Clearing and refilling copies the caller's items, so later changes to data do not reach
        // the adapter until it is set again.
        plans.clear()
        plans.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * 更新学习计划列表
     *
     * @param data 学习计划列表
     */
    fun setPlans(data: List<StudyPlan>, sourceStr: String) {
        // Keeps the lifecycle, sourceType and pageName from the last setData call.
        this.sourceStr = sourceStr
        plans.clear()
        plans.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * Replaces the extra albums, unlike appendExtraAlbums, which keeps the old ones.
     */
    fun setExtraAlbums(data: List<Album>) {
        extraAlbums.clear()
        extraAlbums.addAll(data)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return plans.size
    }

    /**
     * Example: other_template_type 3 gives view type 3 and a CategoryView row, while 0 or 7 gives
     * -1, which onBindViewHolder handles as a plan-list row. onCreateViewHolder ignores the type,
     * so it only keeps holders of different templates apart in the recycle pool.
     */
    override fun getItemViewType(position: Int): Int {
        val templateType = plans[position].other_template_type
        if (templateType == typeGame) {
            return typeGame
        } else if (templateType == typeBanner) {
            return typeBanner
        } else if (templateType == typeCategory) {
            return typeCategory
        } else if (templateType == typeStar) {
            return typeStar
        }
        return -1
    }

    /**
     * Views are looked up lazily on first access. homeFooter is looked up at once, but only on
     * screens that are not large; otherwise it is null, so every use goes through a safe call.
     */
    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        val mainLayout by lazy { itemView.findViewById<RelativeLayout>(R.id.main_layout) }
        val ivIcon by lazy { itemView.findViewById<ImageView>(R.id.iv_icon) }
        val tvPlan by lazy { itemView.findViewById<TextView>(R.id.tvPlan) }
        val ivMore by lazy { itemView.findViewById<ImageView>(R.id.ivMore) }
        val titleLayout by lazy { itemView.findViewById<RelativeLayout>(R.id.rl_title_layout) }
        val tvPlanSubtitle by lazy { itemView.findViewById<TextView>(R.id.tv_plan_subtile) }
        val rcyPlan by lazy { itemView.findViewById<RecyclerView>(R.id.rcy_plan) }
        val otherTemplateLayout by lazy { itemView.findViewById<FrameLayout>(R.id.other_template_layout) }
        val homeFooter: ImageView?

        private val clickListener: View.OnClickListener = View.OnClickListener { v ->
            onMoreClick(v)
        }


        /**
         * The listener is attached once per holder, and each bind then turns clicks on or off
         * through titleLayout.isClickable.
         */
        init {
            if (!DeviceUtils.isLargeScreen(itemView.context)) {
                homeFooter = itemView.findViewById<ImageView>(R.id.home_footer)
            } else {
                homeFooter = null
            }
            titleLayout.setOnClickListener(clickListener)
        }


        /**
         * The position is read when the tap happens, so it follows moves made after binding; it is
         * RecyclerView.NO_POSITION (-1) if the holder's row is gone.
         */
        private fun onMoreClick(v: View?) {
            moreClickListener?.onViewClicked(bindingAdapterPosition, v)
        }
    }

    /**
     * Leaves homeFooter and the subtitle alone, because the plan-list bind sets them later.
     */
    fun showPlanList(
        rcyPlan: RecyclerView,
        otherTemplateLayout: FrameLayout,
        titleLayout: RelativeLayout,
    ) {
        rcyPlan.visibility = View.VISIBLE
        otherTemplateLayout.visibility = View.GONE
        titleLayout.visibility = View.VISIBLE
    }


    /**
     * The frame is cleared before adding so that a recycled holder never holds two children. The
     * list, footer, title bar and subtitle are then hidden so that only the child shows.
     */
    fun showOtherTemplate(
        rcyPlan: RecyclerView,
        otherTemplateLayout: FrameLayout,
        homeFooter: ImageView?,
        titleLayout: RelativeLayout,
        tvPlanTitle: TextView,
        child: View,
    ) {
        otherTemplateLayout.removeAllViews()
        otherTemplateLayout.addView(child)
        otherTemplateLayout.visibility = View.VISIBLE
        rcyPlan.visibility = View.GONE
        homeFooter?.visibility = View.GONE
        titleLayout.visibility = View.GONE
        tvPlanTitle.visibility = View.GONE
    }

    /**
     * Adds a blank View, so the frame stays visible but empty and drops whatever an earlier bind
     * of this recycled holder had put there.
     */
    private fun showEmptyTemplate(vh: VH) {
        showOtherTemplate(
            vh.rcyPlan, vh.otherTemplateLayout, vh.homeFooter, vh.titleLayout,
            vh.tvPlanSubtitle, View(vh.itemView.context)
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates VH.
        val vh = holder as VH
        val plan = plans[position]
        // The holder's view type is the value getItemViewType returned for this row, so it matches
        // other_template_type from 1 to 4, or is -1.
        val templateType = vh.itemViewType
        if (templateType == typeGame) {
            val gameDataList = plan.gameListBean
            // With a null or empty list this branch shows an empty template.
            if (gameDataList != null && gameDataList.size > 0) {
                val gameView = GameView(holder.itemView.context)
                gameView.updateGames(gameDataList, sourceType, pageName)
                showOtherTemplate(
                    holder.rcyPlan,
                    holder.otherTemplateLayout,
                    holder.homeFooter,
                    holder.titleLayout,
                    holder.tvPlanSubtitle,
                    gameView
                )
            } else {
                showEmptyTemplate(vh)
            }
        } else if (templateType == typeBanner) {
            val bannerDataList = plan.bannerDataList
            // Banners are the only custom template that also receives the stored lifecycle.
            if (bannerDataList != null && bannerDataList.isNotEmpty()) {
                val bannerView = BannerView(holder.itemView.context)
                bannerView.bindBanners(lifecycle, bannerDataList, sourceType, pageName)
                showOtherTemplate(
                    holder.rcyPlan,
                    holder.otherTemplateLayout,
                    holder.homeFooter,
                    holder.titleLayout,
                    holder.tvPlanSubtitle,
                    bannerView
                )
            } else {
                showEmptyTemplate(vh)
            }
        } else if (templateType == typeCategory) {
            val tagsDataList = plan.tagsDataList
            if (tagsDataList != null && tagsDataList.size > 0) {
                val categoryView = CategoryView(holder.itemView.context)
                categoryView.bindCategories(tagsDataList, sourceType, pageName)
                showOtherTemplate(
                    holder.rcyPlan,
                    holder.otherTemplateLayout,
                    holder.homeFooter,
                    holder.titleLayout,
                    holder.tvPlanSubtitle,
                    categoryView
                )
            } else {
                showEmptyTemplate(vh)
            }
        } else if (templateType == typeStar) {
            val starsDataList = plan.starsDataList
            if (starsDataList != null && starsDataList.size > 0) {
                val starView = StarView(holder.itemView.context)
                starView.updateStars(starsDataList, sourceType, pageName)
                showOtherTemplate(
                    holder.rcyPlan,
                    holder.otherTemplateLayout,
                    holder.homeFooter,
                    holder.titleLayout,
                    holder.tvPlanSubtitle,
                    starView
                )
            } else {
                showEmptyTemplate(vh)
            }
        } else {
            // Undoes any frame or hidden title left by a custom template that was bound to this
            // holder earlier.
            showPlanList(vh.rcyPlan, vh.otherTemplateLayout, vh.titleLayout)
            //bind plan list template
            val iconUrl = if ("v2" == sourceStr) plan.v2_icon else plan.icon
            if (TextUtils.isEmpty(iconUrl)) {
                vh.ivIcon.visibility = View.GONE
            } else {
                vh.ivIcon.visibility = View.VISIBLE
                ImageLoader.loadImageWithPlaceholderRes(
                    iconUrl, vh.ivIcon, true,
                    R.drawable.default_image_circle
                )
            }
            if (TextUtils.isEmpty(plan.name)) {
                vh.tvPlan.visibility = View.GONE
            } else {
                vh.tvPlan.visibility = View.VISIBLE
                vh.tvPlan.text = plan.name
            }
            // The subtitle starts hidden on every plan row, and only template_type 6 turns it back
            // on.
            vh.tvPlanSubtitle.visibility = View.GONE
            //以下是设置title布局
            val planTemplateType = plan.template_type
            // Each template_type shows ivMore and makes the title clickable only above a count
            // threshold. Example: albums_count 5 with type 2 stays hidden on a phone (5 <= 6) but
            // shows on a large screen (5 > 4).
            when (planTemplateType) {
                2 -> {
                    if (DeviceUtils.isLargeScreen(holder.itemView.context)) {
                        holder.ivMore.visibility =
                            if (plan.albums_count <= 4) View.GONE else View.VISIBLE
                        holder.titleLayout.isClickable = plan.albums_count > 4
                    } else {
                        holder.ivMore.visibility =
                            if (plan.albums_count <= 6) View.GONE else View.VISIBLE
                        holder.titleLayout.isClickable = plan.albums_count > 6
                    }
                }

                3 -> {
                    vh.ivMore.visibility =
                        if (plan.albums_count <= 5) View.GONE else View.VISIBLE
                    vh.titleLayout.isClickable = plan.albums_count > 5
                }

                4 -> {
                    vh.ivMore.visibility =
                        if (plan.albums_count <= 3) View.GONE else View.VISIBLE
                    vh.titleLayout.isClickable = plan.albums_count > 3
                }

                5 -> {
                    vh.ivMore.visibility =
                        if (plan.albums_count <= 10) View.GONE else View.VISIBLE
                    vh.titleLayout.isClickable = plan.albums_count > 10
                }

                // Type 6 never shows ivMore and never allows title clicks, and uses the title area
                // for desc instead.
                6 -> {
                    vh.ivMore.visibility = View.GONE
                    if (TextUtils.isEmpty(plan.desc)) {
                        vh.tvPlanSubtitle.visibility = View.GONE
                    } else {
                        vh.tvPlanSubtitle.visibility = View.VISIBLE
                        vh.tvPlanSubtitle.text = plan.desc
                    }
                    vh.titleLayout.isClickable = false
                }

                else -> {
                    // Every other template_type has the thresholds 2 on large screens and 3 on
                    // phones; type 4 also uses 3 on all screens.
                    if (DeviceUtils.isLargeScreen(holder.itemView.context)) {
                        holder.ivMore.visibility =
                            if (plan.albums_count <= 2) View.GONE else View.VISIBLE
                        holder.titleLayout.isClickable = plan.albums_count > 2
                    } else {
                        holder.ivMore.visibility =
                            if (plan.albums_count <= 3) View.GONE else View.VISIBLE
                        holder.titleLayout.isClickable = plan.albums_count > 3
                    }
                }

            }
            //以下是设置list布局
            val albums = plan.albums
            if (albums != null && albums.size > 0) {
                if (planTemplateType == 3 || planTemplateType == 4) {
                    // The first album is passed separately and the copy holds the rest. Example: 5
                    // albums give 1 lead album and 4 in newList. remove drops the first equal
                    // element, which is index 0.
                    val album = albums[0]
                    val newList = ArrayList<Album>()
                    newList.addAll(albums)
                    newList.remove(album)
                    val adapter = StudyPlayItem3Adapter()
                    val layoutManager = if (DeviceUtils.isLargeScreen(holder.itemView.context)) {
                        GridLayoutManager(holder.itemView.context, 2, RecyclerView.HORIZONTAL, false)
                    } else {
                        GridLayoutManager(holder.itemView.context, 2)
                    }
                    // With 2 spans, adapter position 0 takes the whole row and every later
                    // position takes one span, so the items after it form pairs.
                    layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                        override fun getSpanSize(position: Int): Int {
                            return if (position == 0) {
                                layoutManager.spanCount
                            } else {
                                1
                            }
                        }
                    }
                    // Layout manager, padding and adapter are set again on every bind because a
                    // holder may last have shown a different template_type.
                    holder.rcyPlan.layoutManager = layoutManager
                    if (DeviceUtils.isLargeScreen(holder.itemView.context)) {
                        holder.rcyPlan.setPadding(Utility.dp2px(40), 0, 0, 0)
                    } else {
                        holder.rcyPlan.setPadding(Utility.dp2px(12), 0, Utility.dp2px(12), 0)
                    }
                    holder.rcyPlan.adapter = adapter
                    adapter.itemClickListener = itemClickListener
                    // The row position is handed to the inner adapter, as rankStyle,
                    // tabIndex and selectedPosition also receive it.
                    adapter.sectionType = position
                    adapter.setData(newList, album, planTemplateType)
                } else {
                    if (planTemplateType == 5) {
                        // Rows with type 5 scroll horizontally in one line with no padding.
                        val adapter = RankListAdapter()
                        vh.rcyPlan.layoutManager =
                            LinearLayoutManager(
                                holder.itemView.context,
                                RecyclerView.HORIZONTAL,
                                false
                            )
                        holder.rcyPlan.setPadding(0, 0, 0, 0)
                        holder.rcyPlan.adapter = adapter
                        // rankStyle gets the row position, as the inner adapters of the other
                        // templates do.
                        adapter.rankStyle = position

                        adapter.itemClickListener = itemClickListener
                        adapter.setItems(albums)
                    } else {
                        // The plan's own albums are not passed here; the adapter gets extraAlbums
                        // only when that list is non-empty, and otherwise gets no data from this
                        // method.
                        if (planTemplateType == 6) {
                            // 视频模版
                            val adapter = StudyPlanVideoAdapter()
                            if (DeviceUtils.isLargeScreen(holder.itemView.context)) {
                                holder.rcyPlan.layoutManager =
                                    GridLayoutManager(holder.itemView.context, 3)
                                holder.rcyPlan.setPadding(Utility.dp2px(30), Utility.dp2px(2), Utility.dp2px(30), 0)
                            } else {
                                holder.rcyPlan.layoutManager =
                                    GridLayoutManager(holder.itemView.context, 2)
                                holder.rcyPlan.setPadding(Utility.dp2px(12), 0, Utility.dp2px(12), 0)

                            }
                            holder.rcyPlan.adapter = adapter
                            adapter.onItemClickListener = itemClickListener
                            adapter.tabIndex = position
                            if (extraAlbums.size > 0) {
                                adapter.setAlbums(extraAlbums)
                            }

                        } else {
                            // The default album grid has two horizontal rows on large screens and
                            // three columns on phones.
                            val adapter = StudyPlayItemAdapter()
                            if (DeviceUtils.isLargeScreen(holder.itemView.context)) {
                                holder.rcyPlan.layoutManager =
                                    GridLayoutManager(
                                        holder.itemView.context,
                                        2,
                                        RecyclerView.HORIZONTAL,
                                        false
                                    )
                                holder.rcyPlan.setPadding(Utility.dp2px(40), 0, Utility.dp2px(40), 0)
                            } else {
                                holder.rcyPlan.layoutManager =
                                    GridLayoutManager(holder.itemView.context, 3)
                                holder.rcyPlan.setPadding(Utility.dp2px(10), 0, Utility.dp2px(10), 0)
                            }
                            holder.rcyPlan.adapter = adapter
                            adapter.listener = itemClickListener
                            adapter.selectedPosition = position
                            adapter.updateItems(albums, planTemplateType)
                        }
                    }
                }
            } else {
                // Clears the adapter so that a recycled holder does not keep showing the previous
                // row's albums.
                vh.rcyPlan.adapter = null
            }
            //以下设置footer
            if (!DeviceUtils.isLargeScreen(holder.itemView.context)) {
                if (position == plans.size - 1) {
                    holder.homeFooter?.visibility = View.VISIBLE
                } else {
                    holder.homeFooter?.visibility = View.GONE
                }
            }
        }

    }

    /**
     * viewType is not used: large screens inflate the horizontal row layout and other screens the
     * standard one, for every template.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (DeviceUtils.isLargeScreen(parent.context)) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_study_plan_horizontal, parent, false)
            VH(view)
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_study_plan, parent, false)
            VH(view)
        }
    }
}
