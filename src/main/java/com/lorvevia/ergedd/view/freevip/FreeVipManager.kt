/*
 * Decides whether to show a free-VIP trial dialog for the logged-in user, and which one.
 * checkAndShow guards against overlap with the checking and shown flags. It then either asks the
 * server whether a trial can be taken, when the user has no trial expiry yet, or compares the
 * stored expiry with the user's server time to choose the expired or one-day dialog. Dialogs get
 * wrapper callbacks that set shown while they are up and forward to the caller's callback. Each
 * path that builds no dialog calls the caller's onDismiss directly.
 */
package com.lorvevia.ergedd.view.freevip

import android.app.Activity
import com.blankj.utilcode.util.TimeUtils
import com.lorvevia.ergedd.api.ApiErrorMessage
import com.lorvevia.ergedd.api.ApiResponse
import com.lorvevia.ergedd.api.BaseApiListener
import com.lorvevia.ergedd.data.FreeVipCheckResp
import com.lorvevia.ergedd.data.User
import com.lorvevia.ergedd.event.UnlockEvent
import com.lorvevia.ergedd.util.Utility
import com.brironix.ergedd.api.Api
import de.greenrobot.event.EventBus

object FreeVipManager {
    const val TYPE_FREE_GET = 0
    const val TYPE_FREE_ONE = 1
    const val TYPE_FREE_EXPIRED = 2
    var checking: Boolean = false  //是否正在检测
    var shown: Boolean = false  // tip是否还在显示

    interface FreeVipCallback {
        fun onShow()
        fun onDismiss()
    }

    fun requestFreeVipCheck(activity: Activity, isBackHome: Boolean, callback: FreeVipCallback?) {
        Api.getUserService().getFreeVipStatus().enqueue(FreeVipCheckListener(activity, callback))
    }

    fun checkAndShow(act: Activity, isBackHome: Boolean, callback: FreeVipCallback?) {
        // A call made while a check is running gets onDismiss at once. checking stays true across
        // the server request until FreeVipCheckListener receives a result or a failure.
        if (checking) {
            //正在检测中，就不再检测
            callback?.onDismiss()
            return
        }
        // Each local return below clears checking again; the server path clears it in
        // FreeVipCheckListener instead.
        checking = true
        if (shown) {
            checking = false
            callback?.onDismiss()
            return
        }
        if (!Utility.isLogin()) {
            checking = false
            callback?.onDismiss()
            return
        }
        if (User.current.free_vip_expire_at.isNullOrEmpty()) {
            // 没有试用到期时间，向服务端查询是否可领取
            requestFreeVipCheck(act, isBackHome, callback)
            return
        }
        //试用到期时间
        val freeExpiredTime = TimeUtils.string2Millis(User.current.free_vip_expire_at)
        // Both values are milliseconds. A serviceTime equal to the expiry is not past it, so it
        // falls to the one-day branch with a difference of 0.
        if (User.current.serviceTime > freeExpiredTime) {  //过期
            if (User.current.show_free_vip_dialog) {
                //展示过期弹框
                FreeVipDialog(act, FreeVipManager.TYPE_FREE_EXPIRED, ExpiredDialogCallback(callback)).show()
                reportFreeVipShown()
            } else {
                //关闭展示的，就不弹框了
                callback?.onDismiss()
            }
            checking = false
        } else {  //没过期
            // The window is 86,400,000 ms. For example, an expiry at 10:00 tomorrow with server
            // time 12:00 today leaves 22 hours, so the one-day dialog is chosen, while 25 hours
            // left falls to the no-dialog branch.
            if (freeExpiredTime - User.current.serviceTime < 24 * 60 * 60 * 1000) { //1天内要过期
                if (User.current.show_free_vip_dialog) {
                    //展示一天内过期弹框
                    FreeVipDialog(act, FreeVipManager.TYPE_FREE_ONE, OneDayDialogCallback(callback)).show()
                    reportFreeVipShown()
                } else {
                    //关闭展示的，就不弹框了
                    callback?.onDismiss()
                }
                checking = false
            } else {
                checking = false
                //没有任何需要展示的
                callback?.onDismiss()
            }
        }
    }

    class FreeVipCheckListener(private val activity: Activity, private val callback: FreeVipCallback?) : BaseApiListener<FreeVipCheckResp>() {

        override fun onApiSuccess(o: FreeVipCheckResp?) {
            onCheckResult(o as FreeVipCheckResp)
        }

        fun onCheckResult(resp: FreeVipCheckResp) {}

        override fun onApiSuccessAllData(response: ApiResponse<FreeVipCheckResp>?) {
            checking = false
            // A null response or null data counts as take = false and ends with onDismiss.
            val data = response?.data as FreeVipCheckResp?
            val take = data?.take ?: false
            if (take) {
                // 前端大概要展示免费vip试用可用的弹框
                EventBus.getDefault().post(UnlockEvent())
                FreeVipDialog(activity, FreeVipManager.TYPE_FREE_GET, CheckDismissListener(callback)).show()
            } else {
                //关闭展示的，就不弹框了
                callback?.onDismiss()
            }
        }

        /**
         * Clears shown before forwarding onDismiss. The expired and one-day wrappers forward
         * first, so in their case the caller's onDismiss still sees shown as true.
         */
        class CheckDismissListener(private val callback: FreeVipCallback?) : FreeVipCallback {

            override fun onShow() {
                shown = true
                callback?.onShow()
            }

            override fun onDismiss() {
                shown = false
                callback?.onDismiss()
            }
        }

        /**
         * Failure clears checking so the next checkAndShow can run, and lets the caller continue
         * through onDismiss.
         */
        override fun onApiFailure(message: ApiErrorMessage?) {
            checking = false
            callback?.onDismiss()
        }
    }

    class FreeVipReportListener : BaseApiListener<Any?>() {
        override fun onApiFailure(message: ApiErrorMessage?) {}

        override fun onApiSuccess(o: Any?) {}
    }

    class ExpiredDialogCallback(private val callback: FreeVipCallback?) : FreeVipManager.FreeVipCallback {

        override fun onShow() {
            shown = true
            callback?.onShow()
        }

        override fun onDismiss() {
            callback?.onDismiss()
            shown = false
        }
    }

    class OneDayDialogCallback(private val callback: FreeVipCallback?) : FreeVipManager.FreeVipCallback {

        override fun onShow() {
            shown = true
            callback?.onShow()
        }

        override fun onDismiss() {
            callback?.onDismiss()
            shown = false
        }
    }

    /**
     * Called after the expired or one-day dialog is shown. FreeVipReportListener ignores both
     * success and failure, so nothing here retries or changes state.
     */
    private fun reportFreeVipShown() {
        Api.getUserService().deleteFreeVipDialog().enqueue(FreeVipReportListener())
    }
}
