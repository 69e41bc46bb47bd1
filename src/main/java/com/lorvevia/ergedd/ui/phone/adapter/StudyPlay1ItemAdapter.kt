/*
 * Draws a list of PlanChildren as a zig-zag path of nodes: even rows hug the right edge and odd
 * rows the left, each inset by itemMargin. Each node shows one of three states (learned, started
 * or not started) by switching its icons on and off, plus an optional VIP badge. Tapping a node
 * starts the login flow when the user is not logged in. Otherwise it posts a
 * PlanChildrenClickEvent on the default EventBus, carrying the item, its position, the row
 * container and partTitle. setItems fills the list, and partTitle should be set before clicks so
 * that the events carry it.
 */
package com.lorvevia.ergedd.ui.phone.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.data.PlanChildren
import com.lorvevia.ergedd.event.PlanChildrenClickEvent
import com.lorvevia.ergedd.track.TrackParams
import com.lorvevia.ergedd.ui.phone.activity.ELoginActivity
import com.lorvevia.ergedd.ui.phone.activity.PhoneNumberVerifyActivity
import com.lorvevia.ergedd.util.LoginUtils
import com.lorvevia.ergedd.util.Utility
import com.lorvevia.ergedd.util.DisplayUtils
import de.greenrobot.event.EventBus

class StudyPlay1ItemAdapter : RecyclerView.Adapter<StudyPlay1ItemAdapter.VH>() {
    private val items = arrayListOf<PlanChildren>()

    /**
     * Starting value only; onCreateViewHolder overwrites it before any row is bound, because a
     * holder has to be created before it can be bound.
     */
    private var itemMargin = Utility.dp2px(92)

    /**
     * Copied unchanged into every PlanChildrenClickEvent; null if it is never set.
     */
    var partTitle: String? = null

    override fun onBindViewHolder(holder: VH, position: Int) {

        val item = items[position]

        // Rows alternate sides: position 0 is aligned right with a right margin, position 1 is
        // aligned left with a left margin, and so on. Fresh params are built on every bind, so a
        // recycled view gets the rule and margin for its current side.
        if(position%2==0){
            val layoutParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            layoutParams.rightMargin = itemMargin
            holder.commonLayout.layoutParams = layoutParams
        }else{
            val layoutParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            layoutParams.leftMargin = itemMargin
            holder.commonLayout.layoutParams = layoutParams
        }

        // learned is checked first, so an item with both learned and isStart true shows the
        // completed state.
        if (item.learned) {
            // 已学完
            holder.noCompleteIcon.visibility = View.GONE
            holder.startBgIcon.visibility = View.GONE
            holder.startAnimation.visibility = View.GONE
            holder.completeIcon.visibility = View.VISIBLE
            holder.startIcon.visibility = View.GONE
            val layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            layoutParams.topMargin = Utility.dp2px(0)
            holder.vipIcon.layoutParams = layoutParams
        } else if (item.isStart){
            // 未完成，正开始
            holder.noCompleteIcon.visibility = View.GONE
            holder.startBgIcon.visibility = View.VISIBLE
            holder.startAnimation.visibility = View.VISIBLE
            holder.completeIcon.visibility = View.GONE
            holder.startIcon.visibility = View.VISIBLE
            val layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // Only the started state lifts the VIP badge by 10dp. The other branches reset the
            // margin to 0, so a recycled row does not keep the offset.
            layoutParams.topMargin = Utility.dp2px(-10)
            holder.vipIcon.layoutParams = layoutParams
        }else{
            // 未开始
            holder.noCompleteIcon.visibility = View.VISIBLE
            holder.startBgIcon.visibility = View.GONE
            holder.startAnimation.visibility = View.GONE
            holder.completeIcon.visibility = View.GONE
            holder.startIcon.visibility = View.GONE
            val layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            layoutParams.topMargin = Utility.dp2px(0)
            holder.vipIcon.layoutParams = layoutParams
        }

        // The badge's visibility depends only on is_vip, whatever the learning state.
        if (item.is_vip) {
            holder.vipIcon.visibility = View.VISIBLE
        } else {
            holder.vipIcon.visibility = View.GONE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        // Uses the shorter screen side, so the inset is the same in portrait and landscape.
        // Example: on a 1080 by 1920 screen, min is 1080 and 1080 / 5 gives 216 px, since integer
        // division truncates.
        itemMargin = kotlin.math.min(
            DisplayUtils.getScreenWidth(parent.context),
            DisplayUtils.getScreenHeight(parent.context)
        ) / 5
        return VH(
            LayoutInflater.from(parent.context).inflate(R.layout.item_grade_path, parent, false)
        )
    }

    /**
     * Copies the given list into the adapter's own list, replacing all earlier items, and rebinds
     * every row.
     */
    fun setItems(d: List<PlanChildren>) {
        items.clear()
        items.addAll(d)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Views are looked up lazily on first access and then cached for the holder's lifetime.
     */
    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        val containerLayout: RelativeLayout by lazy { itemView.findViewById(R.id.rl_container) }
        val commonLayout: LinearLayout by lazy { itemView.findViewById(R.id.iv_common_layout) }
        val noCompleteIcon: ImageView by lazy { itemView.findViewById(R.id.iv_common_path_no_complete) }
        val startIcon: ImageView by lazy { itemView.findViewById(R.id.iv_common_path_start_icon) }
        val startBgIcon: ImageView by lazy { itemView.findViewById(R.id.iv_common_path_start_bg) }
        val startAnimation: LottieAnimationView by lazy { itemView.findViewById(R.id.iv_common_path_start) }
        val completeIcon: ImageView by lazy { itemView.findViewById(R.id.iv_common_path_complete) }
        val vipIcon: ImageView by lazy { itemView.findViewById(R.id.iv_common_path_vip) }
        private val statusLayout: RelativeLayout by lazy { itemView.findViewById(R.id.rl_grade_path_status) }

        private val clickListener = View.OnClickListener { view ->
            onItemClick(view)
        }

        /**
         * Only commonLayout listens for taps, not the whole row; accessing it here triggers its
         * lazy lookup at creation time.
         */
        init {
            commonLayout.setOnClickListener(clickListener)
        }

        private fun onItemClick(view: View) {
            // When logged out, the tracking location is tagged and the login flow starts; no click
            // event is posted in that case.
            if (!Utility.isLoggedIn()) {
                TrackParams.instance.locationName = "gradetab_course"
                preLogin(itemView.context)
            } else {
                // position is the holder's position at the moment of the tap, and it is used to
                // pick the item from the adapter's list.
                EventBus.getDefault().post(
                    PlanChildrenClickEvent(
                        items[position],
                        position,
                        containerLayout,
                        partTitle
                    )
                )
            }
        }

    }

    // Tries pre-login, then opens the login page or falls back to phone number verification
    fun preLogin(context: Context) {
        // Both callbacks pass the same 0, 23717111 and false arguments. Only the result of the
        // pre-login check decides which screen opens.
        LoginUtils.checkPreLogin(object : LoginUtils.LoginCallback {
            override fun onFailed(msg: String) {
                Log.e("grade", "启动授权页再预登录-预登录失败 msg$msg")
                PhoneNumberVerifyActivity.startWithParams(
                    context,
                    0,
                    23717111,
                    false,
                )
            }

            override fun onSuccess() {
                Log.d("grade", "启动授权页再预登录-预登录成功")
                ELoginActivity.startLoginWithOptions(
                    context,
                    0,
                    23717111,
                    false
                )
            }
        })
    }
}
