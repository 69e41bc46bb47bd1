/*
 * A dialog fragment that shows three share rows anchored at the bottom of the screen. onCreateView
 * styles the window before inflating the layout, and onViewCreated wires each row so a click
 * forwards to the listener given through setShareListener and then closes the dialog. If no
 * listener is set, a click only closes the dialog.
 */
package com.lorvevia.ergedd.view.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.util.Utility
import com.lorvevia.ergedd.ui.phone.adapter.listener.ShareListener

class ShareDialog : BaseDialogFragment() {


    /**
     * A row stays null if its id is absent from the layout, and then gets no click handler.
     */
    private var wechatButton: LinearLayout? = null
    private var wechatMomentsButton: LinearLayout? = null
    private var copyLinkButton: LinearLayout? = null
    private var shareListener: ShareListener? = null


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews(view)
    }

    private fun bindViews(view: View) {
        wechatButton = view.findViewById(R.id.ll_share_wechat)
        wechatButton?.setOnClickListener { onWechatClicked(this, it) }
        wechatMomentsButton = view.findViewById(R.id.ll_share_wechat_moments)
        wechatMomentsButton?.setOnClickListener { onWechatMomentsClicked(this, it) }
        copyLinkButton = view.findViewById(R.id.ll_share_copy_link)
        copyLinkButton?.setOnClickListener { onCopyLinkClicked(this, it) }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The dialog must already exist here, since configureWindow dereferences it with !!;
        // DialogFragment creates it before calling onCreateView.
        configureWindow()
        return inflater.inflate(R.layout.dialog_share, container, false)
    }

    /**
     * The listener is notified first, then the dialog closes.
     */
    private fun onWechatClicked(dialog: ShareDialog, view: View) {
        dialog.shareListener?.onWechat()
        dialog.dismiss()
    }

    private fun onWechatMomentsClicked(dialog: ShareDialog, view: View) {
        dialog.shareListener?.onWechatMoments()
        dialog.dismiss()
    }

    private fun onCopyLinkClicked(dialog: ShareDialog, view: View) {
        dialog.shareListener?.onCopyLink()
        dialog.dismiss()
    }

    /**
     * Every close, including the three click paths, uses dismissAllowingStateLoss, so dismissing
     * after the host saved its state does not throw.
     */
    override fun dismiss() {
        dismissAllowingStateLoss()
    }

    // Shows the dialog at the bottom of the screen with a fixed width and slide animation
    private fun configureWindow() {
        val window: Window = dialog!!.window!!
        window.setWindowAnimations(R.style.CacheClearDialogAnimStyle)
        val layoutParams = window.attributes
        (window.decorView).setPadding(0, 0, 0, Utility.dp2px(16))
        // The 321 dp width and 16 dp bottom padding are converted to pixels for the current screen
        // density.
        layoutParams.width = Utility.dp2px(321)
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        layoutParams.gravity = Gravity.BOTTOM
        // Assigning the edited attributes back to the window is what applies them.
        window.attributes = layoutParams
    }

    fun setShareListener(shareListener: ShareListener) {
        this.shareListener = shareListener
    }
}
