/*
 * Shows a bottom-anchored promotional dialog with a close button and a clickable VIP area, sized
 * from the longer screen side. setupWindow, called from onCreateView, applies the sizes from
 * getDialogWidth and getDialogHeight. initViews then sizes the VIP image from the same width and
 * wires both clicks, and each click dismisses the dialog.
 */
package com.lorvevia.ergedd.view.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.util.DisplayUtils
import com.lorvevia.ergedd.util.Utility

class GrownPlanDialog : BaseDialogFragment() {

    private var closeButton: ImageView? = null
    private var vipLayout: LinearLayout? = null
    private var vipImage: ImageView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        setupWindow()
        return inflater.inflate(R.layout.dialog_grown_plan, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // FLAG_HIDE_BAR hides both the status bar and the navigation bar while the dialog is
        // shown.
        ImmersionBar.with(this)
            .hideBar(BarHide.FLAG_HIDE_BAR)
            .init()
        view.let { initViews(it) }
    }

    override fun dismiss() {
        super.dismiss()
    }

    private fun initViews(view: View) {
        closeButton = view.findViewById(R.id.close)
        vipLayout = view.findViewById(R.id.grown_plan_vip)
        vipImage = view.findViewById(R.id.grown_plan_vip_image)
        // The image fills the dialog width less 20dp on each side and keeps a 364:361
        // width-to-height ratio. For example, a dialog width of 998 px at density 3 gives an image
        // 878 px wide, and 878*361/364 = 870 px high after integer division.
        val imageWidth = getDialogWidth() - DisplayUtils.dpToPx(20f) * 2
        val imageHeight = (imageWidth *361) / 364
        val layoutParams = RelativeLayout.LayoutParams(imageWidth,imageHeight)
        // The image is placed under the close button only when that view was found.
        closeButton?.let {
            layoutParams.addRule(RelativeLayout.BELOW,it.id)
        }
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
        vipImage?.layoutParams = layoutParams
        closeButton?.setOnClickListener { onCloseClick() }
        vipLayout?.setOnClickListener { onVipClick() }
    }

    private fun onCloseClick() {
        dismiss()
    }

    private fun onVipClick() {
        dismiss()
        // The dialog is dismissed before the VIP page is opened with these fixed arguments.
        Utility.startVipPage(requireContext(), "", "learn", "course_vip", "learn")
    }

    private fun setupWindow() {
        val dialog = dialog!!
        val window = dialog.window!!
        window.setWindowAnimations(R.style.CacheClearDialogAnimStyle)
        val params = window.attributes
        val decor = window.decorView
        decor.setPadding(0, 0, 0, 0)
        params.width = getDialogWidth()
        params.height = getDialogHeight()
        params.gravity = Gravity.BOTTOM
        window.attributes = params
    }

    /**
     * Takes 80% of the longer screen side and scales it by 360/577. A longer side of 2000 px gives
     * 1600, then 1600*360/577 = 998 px after integer division. Using the longer side gives the
     * same width in portrait and landscape.
     */
    private fun getDialogWidth(): Int {
        val widthRatio = 577
        val width = Math.max(
            DisplayUtils.getScreenWidth(requireContext()),
            DisplayUtils.getScreenHeight(requireContext())
        )
        val dialogWidth = (0.8 * width).toInt()
        return dialogWidth * 360 / widthRatio
    }

    /**
     * The height is 80% of the longer screen side, e.g. 1600 px for 2000 px, so it does not depend
     * on orientation.
     */
    private fun getDialogHeight(): Int {
        val width = Math.max(
            DisplayUtils.getScreenWidth(requireContext()),
            DisplayUtils.getScreenHeight(requireContext())
        )
        val dialogHeight = (0.8 * width).toInt()
        return dialogHeight
    }
}
