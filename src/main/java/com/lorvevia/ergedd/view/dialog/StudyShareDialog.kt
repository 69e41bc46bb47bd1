/*
 * Shows a bottom sheet with two share rows and forwards a tap on either one to an optional
 * ConfirmListener before closing. The ll_share_wechat row calls onConfirm and the
 * ll_share_wechat_moments row calls onCancel, so the listener tells the two targets apart only by
 * which callback fires. Window setup, navigation-bar hiding, the guarded show and the dismiss that
 * tolerates state loss follow the same steps as the player options dialog.
 */
package com.lorvevia.ergedd.view.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout

import androidx.fragment.app.FragmentManager

import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.ui.phone.adapter.listener.ConfirmListener
import com.lorvevia.ergedd.util.DisplayUtils

class StudyShareDialog : BaseDialogFragment() {

    private var llShareWechat: LinearLayout? = null
    private var llShareWechatMoments: LinearLayout? = null

    /**
     * Optional; if it is not set, a tap still closes the sheet without notifying anyone.
     */
    private var shareListener: ConfirmListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        setupWindow()
        return inflater.inflate(R.layout.dialog_study_share, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        ImmersionBar.destroy(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ImmersionBar.with(this)
                .hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR)
                .init()
        bindViews(view)
        initData()
    }

    fun setShareListener(shareListener: ConfirmListener) {
        this.shareListener = shareListener
    }

    fun initData() {

    }

    fun bindViews(root: View) {
        llShareWechat = root.findViewById(R.id.ll_share_wechat)
        llShareWechat?.setOnClickListener { v -> onShareWechatClick(v) }

        llShareWechatMoments = root.findViewById(R.id.ll_share_wechat_moments)
        llShareWechatMoments?.setOnClickListener { v -> onShareWechatMomentsClick(v) }

    }

    fun onShareWechatClick(view: View) {
        shareListener?.onConfirm()
        dismiss()
    }

    fun onShareWechatMomentsClick(view: View) {
        shareListener?.onCancel()
        dismiss()
    }

    fun setupWindow() {
        // dialog!! and window!! throw if the dialog or its window does not exist yet when
        // onCreateView runs.
        val window = dialog!!.window
        window!!.setWindowAnimations(R.style.CacheClearDialogAnimStyle)
        val params = window.attributes
        window.decorView.setPadding(0, 0, 0, 0)
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        // The sheet takes 20% of the default screen height, so a 2000 px screen gives a 400 px
        // tall window.
        params.height = (DisplayUtils.getDefaultScreenHeight() * 0.2).toInt()
        params.gravity = Gravity.BOTTOM
        window.attributes = params
    }

    override fun show(fm: FragmentManager, tag: String?) {
        // Returns quietly on a destroyed FragmentManager, and prints and swallows any exception
        // from the transaction or from super.show.
        if (fm.isDestroyed) {
            return
        }
        try {
            // Remove a previously added instance before showing again
            val ft = fm.beginTransaction()
            ft.remove(this).commit()
            super.show(fm, tag)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Routes every close through dismissAllowingStateLoss, so dismissing after the host saved its
     * state does not throw.
     */
    override fun dismiss() {
        dismissAllowingStateLoss()
    }

}
