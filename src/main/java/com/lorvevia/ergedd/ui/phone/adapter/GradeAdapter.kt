/*
 * Lists plan levels, choosing a different row layout on large screens. Each title's first word is
 * coloured from a palette that repeats down the rows, and the row whose code equals selectedCode
 * is marked. The last row gets its own background. items and selectedCode are public and never
 * trigger a rebind by themselves, so callers that change them must notify the adapter. Row taps
 * send the PlanDataBean to listener.
 */
package com.lorvevia.ergedd.ui.phone.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.data.PlanDataBean
import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemClickListener
import com.lorvevia.ergedd.util.DeviceUtils
import com.lorvevia.ergedd.util.SpannableUtils
import com.lorvevia.ergedd.util.Utility

class GradeAdapter : RecyclerView.Adapter<GradeAdapter.VH>() {

    var listener: ItemClickListener? = null

    val items: MutableList<PlanDataBean> = mutableListOf()

    /**
     * A plan with an empty code is never marked, even while selectedCode is empty, because the
     * bind check rejects empty codes first.
     */
    var selectedCode: String = ""

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        // Both layouts must define every id that VH looks up, since the same holder class serves
        // both.
        if (DeviceUtils.isLargeScreen(parent.context)) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_home_grade_horizontal, parent, false)
            return VH(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_home_grade, parent, false)
            return VH(view)
        }


    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val plan = items[position]
        // Colours cycle by position: with four palette entries, row 5 would use entry 5 % 4 = 1.
        // The remaining words stay in the fixed dark colour.
        holder.levelText.text = SpannableUtils.colorFirstWord(plan.title, holder.itemView.context.resources.getColor(R.color.color_2E2E2E), holder.itemView.context.resources.getColor(Utility.LEVEL_COLORS[position % Utility.LEVEL_COLORS.size]))
        holder.levelDesc.text = plan.desc
        if (!TextUtils.isEmpty(plan.code) && plan.code == selectedCode) {
            holder.levelSelect.visibility = View.VISIBLE
        } else {
            // INVISIBLE keeps the tick's space, so row text does not shift between marked and
            // unmarked rows.
            holder.levelSelect.visibility = View.INVISIBLE
        }
        /*最后一个item，设置背景布局为last*/
        if (position == itemCount - 1) {
            // Matches the large-screen layout chosen in onCreateViewHolder with that layout's own
            // last-row background.
            if (DeviceUtils.isLargeScreen(holder.itemView.context)) {
                holder.rlLevel.setBackgroundResource(R.drawable.grade_last_item_background_horizontal)
            } else {
                holder.rlLevel.setBackgroundResource(R.drawable.grade_last_item_background)
            }
        } else {
            holder.rlLevel.setBackgroundResource(R.drawable.grade_item_background)
        }
        holder.itemView.setOnClickListener(holder.clickListener)
    }

    override fun getItemCount(): Int = items.size

    inner class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val rlLevel: RelativeLayout by lazy { itemView.findViewById(R.id.rl_level) }

        val levelText: TextView by lazy { itemView.findViewById(R.id.level_text) }

        val levelDesc: TextView by lazy { itemView.findViewById(R.id.level_desc) }

        val levelBoundary: View by lazy { itemView.findViewById(R.id.level_boundary) }

        val levelSelect: ImageView by lazy { itemView.findViewById(R.id.level_select) }

        val clickListener: View.OnClickListener = View.OnClickListener { onItemClick(it) }

        init {
            // Set once per holder because holders are reused across binds.
            levelText.typeface = Utility.getTypeface(itemView.context)
            itemView.setOnClickListener(clickListener)
        }

        private fun onItemClick(view: View) {
            // Passes the plan at the holder's current position along with both
            // bindingAdapterPosition and position.
            listener?.onItemClick(view, items[position], bindingAdapterPosition, position)
        }
    }

}
