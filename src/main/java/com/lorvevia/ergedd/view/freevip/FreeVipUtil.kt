/*
 * Decides whether to show a free VIP dialog, and which kind, by comparing the logged-in user's
 * free VIP expiry with server time; with no expiry recorded it asks the server whether the user
 * can take a free VIP. Two object-wide flags gate repeat calls: checkInProgress is set by
 * tryShowVipDialog and cleared on each local return, but on the server path only when
 * VipCheckListener gets a response or failure. Each dialog listener wraps the caller's callback,
 * setting vipClaimed on confirm and clearing it on dismiss, so calls between a confirm and that
 * dismiss are turned away.
 */
package com.lorvevia.ergedd.view.freevip

import android.app.Activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.TimeUtils
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.api.ApiErrorMessage
import com.lorvevia.ergedd.api.ApiResponse
import com.lorvevia.ergedd.api.BaseApiListener
import com.lorvevia.ergedd.data.FreeVipCheckResp
import com.lorvevia.ergedd.data.User
import com.lorvevia.ergedd.ui.phone.activity.ELoginActivity
import com.lorvevia.ergedd.ui.phone.activity.PhoneNumberVerifyActivity
import com.lorvevia.ergedd.ui.phone.activity.VerifyCodeActivity

import de.greenrobot.event.EventBus

import com.brironix.ergedd.api.Api

import com.lorvevia.ergedd.util.Utility
import com.lorvevia.ergedd.util.ToastUtil

import com.lorvevia.ergedd.event.FreeVipTakenEvent

object FreeVipUtil {

    private var checkInProgress = false
    private var vipClaimed = false

    /**
     * onShow is routed to onConfirm, so a caller that receives onShow runs the same handling as a
     * confirm.
     */
    interface VipDialogCallback : FreeVipManager.FreeVipCallback {
        fun onConfirm()

        override fun onShow() = onConfirm()
    }

    /**
     * 请求vip会员信息
     */
    fun checkCanGetVip(activity: Activity, showError: Boolean, callback: VipDialogCallback?) {
        // Asynchronous; VipCheckListener handles the result and is what clears checkInProgress on
        // this path.
        Api.getUserService().getFreeVipStatus().enqueue(VipCheckListener(activity, callback, showError))
    }

    fun tryShowVipDialog(act: Activity, showError: Boolean, callback: VipDialogCallback?) {
        // A second call while a check is pending gets onDismiss at once and changes no state.
        if (checkInProgress) {
            callback?.onDismiss()
            return
        }

        checkInProgress = true
        if (vipClaimed) {
            // 已经领取成功,也拦截
            checkInProgress = false
            callback?.onDismiss()
            return
        }

        if (!Utility.isLogin()) {
            // 用户已经注销,将状态还原
            checkInProgress = false
            callback?.onDismiss()
            return
        }

        // No expiry recorded: the server check starts and the caller is dismissed immediately
        // without waiting; checkInProgress stays true until the response arrives.
        if (User.current.free_vip_expire_at.isNullOrEmpty()) {
            checkCanGetVip(act, showError, callback)
            callback?.onDismiss()
            return
        } else {
            // Example: if service time is 12 hours before expiry, the gap is 43,200,000 ms, below
            // the 86,400,000 ms day limit, so the expiring dialog (type 1) is chosen. Equal times
            // fall into that branch too, because the first test is strictly greater.
            val viptime = TimeUtils.string2Millis(User.current.free_vip_expire_at)
            if (User.current.getServiceTime() > viptime) {
                // vip already expired
                // 显示过期VIP
                if (User.current.show_free_vip_dialog) {
                    FreeVipDialog(act, 2, ExpiredVipListener(callback)).show()
                    // The server is told about the dialog only when one is actually shown, not
                    // when show_free_vip_dialog is false.
                    reportVipDialogShown()
                } else {
                    callback?.onDismiss()
                }

                checkInProgress = false
                return
            } else if (viptime - User.current.getServiceTime() < 1000 * 60 * 60 * 24) {
                // vip expires within a day
                // 显示即将过期VIP
                if (User.current.show_free_vip_dialog) {
                    FreeVipDialog(act, 1, ExpiringVipListener(callback)).show()
                    reportVipDialogShown()
                } else {
                    callback?.onDismiss()
                }

                checkInProgress = false
                return
            } else {
                // vip valid
                // do nothing
                // 还没到过期时间
            }
            // Reached only when more than a day remains.
            checkInProgress = false
            callback?.onDismiss()
            return
        }
    }

    /**
     * Fire-and-forget: VipShownReportListener ignores both success and failure.
     */
    fun reportVipDialogShown() {
        Api.getUserService().deleteFreeVipDialog().enqueue(VipShownReportListener())
    }

    private class VipShownReportListener : BaseApiListener<Any>() {
        override fun onApiFailure(message: ApiErrorMessage?) {
        }

        override fun onApiSuccess(t: Any?) {
        }

    }

    private class VipCheckListener(val activity: Activity, val callback: VipDialogCallback?, val showError: Boolean) : BaseApiListener<FreeVipCheckResp>() {
        override fun onApiSuccess(resp: FreeVipCheckResp?) {
            // nothing
        }

        /**
         * Handled here instead of onApiSuccess because the full response is needed for its message
         * as well as its data. A null response or data counts as not take.
         */
        override fun onApiSuccessAllData(response: ApiResponse<FreeVipCheckResp>?) {
            checkInProgress = false
            val t = response?.data
            // The event is posted before the taken dialog (type 0) is shown.
            if (t?.take == true) {
                // take效果是成功后, 发起事件
                EventBus.getDefault().post(FreeVipTakenEvent())
                FreeVipDialog(activity, 0, TakenVipListener(callback)).show()
            } else {
                // 发现用户根本不是可以领取vip的
                callback?.onDismiss()
                if (showError) {
                    // On login or verification screens, the message is deferred until that screen
                    // is destroyed via VipResultObserver; elsewhere it is toasted now. Both paths
                    // fall back to the string resource when the response has no message.
                    val className = ActivityUtils.getTopActivity().javaClass.simpleName
                    if (arrayOf(ELoginActivity::class.java.simpleName, VerifyCodeActivity::class.java.simpleName, PhoneNumberVerifyActivity::class.java.simpleName).contains(className)
                        && ActivityUtils.getTopActivity() is ComponentActivity) {
                        val cur = ActivityUtils.getTopActivity() as ComponentActivity
                        cur.lifecycle.addObserver(
                            VipResultObserver(cur, response)
                        )
                    } else {
                        ToastUtil.showMessage(response?.message ?: activity.getString(R.string.adv_only_to_new_user_you_cant_get_free_vip))
                    }
                }
            }
        }

        /**
         * Only the flag is reset; the caller's callback already got onDismiss in tryShowVipDialog.
         */
        override fun onApiFailure(message: ApiErrorMessage?) {
            checkInProgress = false
        }
    }

    private class VipResultObserver(private val activity: ComponentActivity, private val response: ApiResponse<FreeVipCheckResp>?) : LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        fun onDestroy() {
            // Removing itself first means the message is shown once, on the first ON_DESTROY.
            activity.lifecycle.removeObserver(this)
            ToastUtil.showMessage(response?.message ?: activity.getString(R.string.adv_only_to_new_user_you_cant_get_free_vip))
        }
    }

    // 已经领取过试用vip
    private class TakenVipListener(val callback: VipDialogCallback?) : VipDialogCallback {
        /**
         * vipClaimed is set before the caller hears of the confirm, so calls made from inside that
         * callback are turned away.
         */
        override fun onConfirm() {
            vipClaimed = true
            callback?.onConfirm()
        }

        override fun onDismiss() {
            vipClaimed = false
            callback?.onDismiss()
        }

    }

    // vip已经到期
    private class ExpiredVipListener(val callback: VipDialogCallback?) : VipDialogCallback {
        override fun onConfirm() {
            vipClaimed = true
            callback?.onConfirm()
        }

        /**
         * Unlike TakenVipListener, the caller is notified before vipClaimed is cleared, so inside
         * callback.onDismiss the flag still holds its earlier value.
         */
        override fun onDismiss() {
            callback?.onDismiss()
            vipClaimed = false
        }
    }

    // vip即将在1天内到期
    private class ExpiringVipListener(val callback: VipDialogCallback?) : VipDialogCallback {
        override fun onConfirm() {
            vipClaimed = true
            callback?.onConfirm()
        }

        /**
         * Same order as ExpiredVipListener: caller first, then vipClaimed is cleared.
         */
        override fun onDismiss() {
            callback?.onDismiss()
            vipClaimed = false
        }

    }

}
