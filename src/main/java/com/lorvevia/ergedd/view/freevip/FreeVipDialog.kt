/*
 * Shows one of three free-VIP trial pop-ups, chosen by the type passed in: trial granted, trial
 * ending within a day, or trial expired. The constructor inflates the layout, calls the state
 * method that fills the shared title, time, info and confirm views, and wires the close button.
 * show() and dismiss() are overridden so each opening and closing is tracked and reported to the
 * optional FreeVipCallback, which FreeVipManager's wrappers use to keep its shown flag.
 */
package com.lorvevia.ergedd.view.freevip

import android.app.Activity
import android.app.Dialog
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.util.TypedValue
import android.view.View
import android.view.Window
import android.widget.TextView
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.track.TrackParams
import com.lorvevia.ergedd.util.ConfigUtils
import com.lorvevia.ergedd.util.Utility
import com.lorvevia.track.TrackSdk

/**
 * type is matched against FreeVipManager's TYPE_ constants: TYPE_FREE_GET and TYPE_FREE_EXPIRED
 * have their own states, and any other value, TYPE_FREE_ONE included, gets the one-day state.
 */
class FreeVipDialog @JvmOverloads constructor(private val activity: Activity, val type: Int, var listener: FreeVipManager.FreeVipCallback?) : Dialog(activity) {
    private var titleView: TextView? = null
    private var vipTitleView: TextView? = null
    private var timeView: TextView? = null
    private var infoView: TextView? = null
    private var confirmView: TextView? = null
    private var closeView: View? = null

    companion object {
        /**
         * Shared by every dialog instance and read only when openVip runs, so values set before
         * the button is pressed are the ones passed to the VIP page.
         */
        var sourcePage: String = "home"  //从哪儿打开的vip

        var sourceModule: String = "home" //从哪个位置（item）打开的vip
    }

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setCanceledOnTouchOutside(true)
        setContentView(R.layout.dialog_vip_free)

        titleView = findViewById(R.id.tvTitle)
        vipTitleView = findViewById(R.id.tvTitle_vip)
        timeView = findViewById(R.id.tvTime)
        infoView = findViewById(R.id.tvInfo)
        confirmView = findViewById(R.id.tvConfirm)
        closeView = findViewById(R.id.ivClose)
        when (type) {
            FreeVipManager.TYPE_FREE_GET -> {
                showFreeVipState()
            }
            FreeVipManager.TYPE_FREE_EXPIRED -> {
                showExpiredState()
            }
            else -> showOneDayState()
        }
        // This later call replaces the true set at the top of init, so a tap outside the dialog
        // does not close it.
        setCanceledOnTouchOutside(false)
        closeView?.setOnClickListener {
            TrackSdk.onEvent("function_click", "dialog_click", "viptrial", "cancel", TrackParams.lastView)
            dismiss()
        }
    }

    fun showExpiredState() {
        titleView?.setTextSize(TypedValue.COMPLEX_UNIT_PX, SizeUtils.dp2px(24f).toFloat())
        titleView?.setText(R.string.your_free_vip_had_expired)
        vipTitleView?.setVisibility(View.GONE)
        timeView?.setVisibility(View.GONE)
        infoView?.setText(R.string.open_vip_to_continue_service)
        confirmView?.setText(R.string.open_vip_now)
        // Unlike the granted state, this button opens the VIP page and leaves the dialog open.
        confirmView?.setOnClickListener {
            openVip()
        }
    }

    fun showFreeVipState() {
        titleView?.setTextSize(TypedValue.COMPLEX_UNIT_PX, SizeUtils.dp2px(25f).toFloat())
        titleView?.setText(R.string.congratulations_you_had_free_vip)
        vipTitleView?.setTextSize(TypedValue.COMPLEX_UNIT_PX, SizeUtils.dp2px(25f).toFloat())
        vipTitleView?.setVisibility(View.VISIBLE)
        timeView?.setVisibility(View.VISIBLE)
        val days = ConfigUtils.getIntConfig("v3_vip_free_days", 3)
        timeView?.let {
            val string = String.format(activity.getString(R.string.format_day), days)
            val spannableString = SpannableString(string);
            val size = SizeUtils.dp2px(38f)
            // The span covers as many characters as the day count has digits. For days = 3 only
            // character 0 is drawn at 38dp, and for days = 15 characters 0 and 1 are. The number
            // is enlarged only when the formatted text begins with it.
            spannableString.setSpan(AbsoluteSizeSpan(size), 0, days.toString().length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            it.text = spannableString
        }
        infoView?.setText(R.string.you_can_free_get_service)
        confirmView?.setText(R.string.confirm)
        confirmView?.setOnClickListener {
            TrackSdk.onEvent("function_click", "dialog_click", "viptrial", "click", TrackParams.lastView)
            dismiss()
        }
    }

    fun showOneDayState() {
        titleView?.setTextSize(TypedValue.COMPLEX_UNIT_PX, SizeUtils.dp2px(24f).toFloat())
        titleView?.setText(R.string.your_free_vip_had)
        vipTitleView?.visibility = View.GONE
        timeView?.visibility = View.VISIBLE
        timeView?.let {
            val spannableString = SpannableString(activity.getString(R.string.one_day_expired));
            spannableString.setSpan(AbsoluteSizeSpan(SizeUtils.dp2px(32f)), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            it.text = spannableString
        }
        infoView?.setText(R.string.open_vip_to_continue_service)
        confirmView?.setText(R.string.open_vip_now)
        confirmView?.setOnClickListener {
            openVip()
        }
    }

    // 打开vip页面并上报点击
    fun openVip() {
        Utility.openVipPage(activity, "", sourcePage, "viptrial", sourceModule)
        TrackSdk.onEvent("function_click", "dialog_click", "viptrial", "go", TrackParams.lastView)
    }

    override fun show() {
        // The early returns keep the show event and listener.onShow from firing for an activity
        // that is finishing, or twice for a dialog that is already up.
        if (activity.isFinishing) {
            return
        }
        if (this.isShowing) {
            return
        }
        // Label example: TYPE_FREE_GET reports "get", TYPE_FREE_ONE reports "1", and
        // TYPE_FREE_EXPIRED or any other type reports "due".
        TrackSdk.onEvent("function_show", "dialog_show", "viptrial", when (type) {
                                                                    FreeVipManager.TYPE_FREE_GET -> "get"
                                                                    FreeVipManager.TYPE_FREE_ONE -> "1"
                                                                    else -> "due"
                                                                },
                         TrackParams.lastView)
        listener?.onShow()
        super.show()
        window?.let {
            // Width is set after super.show(). Taking the smaller screen side keeps the dialog no
            // wider than it, for example 1080 px on a 1080x2340 screen in either orientation;
            // assigning attributes back applies the change.
            it.attributes?.width = Math.min(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight())
            it.attributes = it.attributes
        }
        window?.setBackgroundDrawableResource(android.R.color.transparent)
    }

    override fun dismiss() {
        // The listener is told on every call, before the dialog closes and whether or not it is
        // showing.
        listener?.onDismiss()
        super.dismiss()
    }
}
