/*
 * Renders a list of PlanDataBean levels as cards, with at most one row drawn in a "selected"
 * style. replaceLevels and setSelectedGradeCode store the selected grade code and then redraw
 * every row. onBindViewHolder sizes each card by screen class, picks the selected or unselected
 * view set by comparing codes, and tints the card by its list position. A tap goes from the
 * holder's listener to the adapter's itemClickListener, together with the bean found at the
 * holder's position at tap time.
 */
package com.lorvevia.ergedd.ui.phone.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.data.PlanDataBean
import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemClickListener
import com.lorvevia.ergedd.util.DeviceUtils
import com.lorvevia.ergedd.util.Utility

class LevelAdapter : RecyclerView.Adapter<LevelAdapter.VH>() {
    /**
     * The holder's click handler indexes this list at tap time, so any direct change to it must be
     * followed by a RecyclerView notify call to keep positions in step.
     */
    @JvmField
    val levels = ArrayList<PlanDataBean>()

    /**
     * An empty value means nothing is explicitly selected; onBindViewHolder then highlights
     * position 0.
     */
    private var selectedGradeCode: String = ""

    var itemClickListener: ItemClickListener? = null

    /**
     * The code is stored before the swap so that the full rebind triggered by notifyDataSetChanged
     * already uses the new selection.
     */
    fun replaceLevels(newLevels: List<PlanDataBean>, currentGradeCode: String) {
        selectedGradeCode = currentGradeCode
        levels.clear()
        levels.addAll(newLevels)
        notifyDataSetChanged()
    }

    /**
     * Only the highlight changes, but a full notify is needed so the previously selected row is
     * rebound back to its normal style.
     */
    fun setSelectedGradeCode(currentGradeCode: String) {
        selectedGradeCode = currentGradeCode
        notifyDataSetChanged()
    }

    override fun getItemCount() = levels.size


    override fun onBindViewHolder(holder: VH, position: Int) {
        val dataBean = levels[position]
        // Large screens get 283dp tall cards with a 28dp left margin on the first item; other
        // screens get 240dp and 24dp. Every other row gets an explicit 0 margin, because recycled
        // holders may still carry the first item's margin.
        if (DeviceUtils.isLargeScreen(holder.itemView.context)) {
            val param = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, Utility.dp2px(283))
            if (position == 0) {
                param.leftMargin = Utility.dp2px(28)
            } else {
                param.leftMargin = Utility.dp2px(0)
            }
            holder.levelLayout.layoutParams = param
        } else {
            val param = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, Utility.dp2px(240))
            if (position == 0) {
                param.leftMargin = Utility.dp2px(24)
            } else {
                param.leftMargin = Utility.dp2px(0)
            }
            holder.levelLayout.layoutParams = param
        }

        val currentGradeCode = dataBean.code
        // With no selected code, only position 0 is highlighted; otherwise a row is highlighted
        // when its non-empty code equals the selected one, so rows with empty codes never match.
        // For example, an empty selection at position 3 falls through to unselected.
        if (TextUtils.isEmpty(selectedGradeCode) && position == 0) {
            bindSelected(dataBean, holder)
        } else if (!TextUtils.isEmpty(currentGradeCode) && currentGradeCode == selectedGradeCode) {
            bindSelected(dataBean, holder)
        } else {
            bindUnselected(dataBean, holder)
        }

        updateCardColors(position, holder)

        // This is the same per-holder listener already set in init.
        holder.itemView.setOnClickListener(holder.clickListener)
    }

    /**
     * Colours depend on list position, not on the bean: positions 0 to 5 map to six fixed pairs,
     * and position 6 onward all share the last pair. For example, position 2 gives case 3, so the
     * 7BEE9F card colour. Both the normal and the selected view sets are tinted, so toggling
     * visibility later needs no recolouring.
     */
    fun updateCardColors(position: Int, holder: LevelAdapter.VH) {
        val (mainColorResId, tintColorResId) = when (position + 1) {
            1 -> Pair(R.color.color_96CEEF, R.color.color_3396ceef)
            2 -> Pair(R.color.color_7EE5E1, R.color.color_337ee5e1)
            3 -> Pair(R.color.color_7BEE9F, R.color.color_337bee9f)
            4 -> Pair(R.color.color_89E750, R.color.color_3389e750)
            5 -> Pair(R.color.color_F3EB14, R.color.color_33f3eb14)
            6 -> Pair(R.color.color_FF8834, R.color.color_33ff8834)
            else -> Pair(R.color.color_FF7350, R.color.color_33ff7350) // default case
        }
        holder.normalCard.setCardBackgroundColor(holder.itemView.context.resources.getColor(mainColorResId))
        holder.lansiLabel.setCardBackgroundColor(holder.itemView.context.resources.getColor(tintColorResId))
        holder.newCourseLabel.setCardBackgroundColor(holder.itemView.context.resources.getColor(tintColorResId))
        holder.selectedCard.setCardBackgroundColor(holder.itemView.context.resources.getColor(mainColorResId))
        holder.selectedLansiLabel.setCardBackgroundColor(holder.itemView.context.resources.getColor(tintColorResId))
        holder.selectedNewCourseLabel.setCardBackgroundColor(holder.itemView.context.resources.getColor(tintColorResId))
    }


    /**
     * Text is written only into the selected views, so the hidden normal card may still hold text
     * from an earlier bind of this holder.
     */
    fun bindSelected(dataBean: PlanDataBean, holder: LevelAdapter.VH) {
        holder.normalCard.visibility = View.GONE
        holder.selectedCard.visibility = View.VISIBLE
        holder.currentLogo.visibility = View.VISIBLE
        holder.selectedLevelText.text = dataBean.title
        holder.selectedLansiText.text = dataBean.lexile_description
        holder.selectedNewCourseText.text = dataBean.ncs_description
    }

    /**
     * This mirrors bindSelected: only the normal views receive text, and the selected card and
     * current logo are hidden.
     */
    fun bindUnselected(dataBean: PlanDataBean, holder: LevelAdapter.VH) {
        holder.normalCard.visibility = View.VISIBLE
        holder.selectedCard.visibility = View.GONE
        holder.currentLogo.visibility = View.GONE
        holder.levelText.text = dataBean.title
        holder.lansiText.text = dataBean.lexile_description
        holder.newCourseText.text = dataBean.ncs_description
    }

    /**
     * Each view is found on first access and then cached for the life of the holder.
     */
    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        val levelLayout by lazy { itemView.findViewById<RelativeLayout>(R.id.rl_level) }
        val normalCard by lazy { itemView.findViewById<CardView>(R.id.cv_normal) }
        val levelText by lazy { itemView.findViewById<TextView>(R.id.tv_level) }
        val lansiLabel by lazy { itemView.findViewById<CardView>(R.id.tv_lansi_lable) }
        val lansiText by lazy { itemView.findViewById<TextView>(R.id.tv_lansi) }
        val newCourseLabel by lazy { itemView.findViewById<CardView>(R.id.tv_new_course_lable) }
        val newCourseText by lazy { itemView.findViewById<TextView>(R.id.level_new_course) }
        val selectedCard by lazy { itemView.findViewById<CardView>(R.id.cv_selected) }
        val selectedLevelText by lazy { itemView.findViewById<TextView>(R.id.tv_level_selected) }
        val selectedLansiLabel by lazy { itemView.findViewById<CardView>(R.id.tv_lansi_lable_selected) }
        val selectedLansiText by lazy { itemView.findViewById<TextView>(R.id.tv_lansi_selected) }
        val selectedNewCourseLabel by lazy { itemView.findViewById<CardView>(R.id.level_new_course_lable_selected) }
        val selectedNewCourseText by lazy { itemView.findViewById<TextView>(R.id.level_new_course_selected) }
        val currentLogo by lazy { itemView.findViewById<ImageView>(R.id.current_logo) }
        /**
         * The listener is created once per holder and reads positions only when tapped, so after
         * recycling it reports the row currently bound, not the one bound at creation.
         */
        val clickListener: View.OnClickListener = View.OnClickListener {
                onItemClick(this@LevelAdapter, this@VH, it)
        }

        init {
            itemView.setOnClickListener(clickListener)
        }

        /**
         * The bean is looked up with position, while both bindingAdapterPosition and position are
         * passed on; if no itemClickListener is set, the tap does nothing.
         */
        private fun onItemClick(adapter: LevelAdapter, holder: VH, view: View) {
            adapter.itemClickListener?.onItemClick(
                view,
                adapter.levels[holder.position],
                holder.bindingAdapterPosition,
                holder.position
            )
        }
    }

    /**
     * Both layouts are bound by the same VH, so each must contain every id that VH looks up.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {

        if (DeviceUtils.isLargeScreen(parent.context)) {
            val view = LayoutInflater.from(parent.context).inflate(
                R.layout.item_home_level_horizontal, parent, false
            )
            return VH(view)
        } else {

            val view = LayoutInflater.from(parent.context).inflate(
                R.layout.item_home_level, parent, false
            )

            return VH(view)
        }
    }
}
