/*
 * Lets a user delete their account. It shows a warning text with one phrase highlighted and blocks
 * deletion for VIP users with a toast. Otherwise it sends a delete request, and success closes the
 * screen and logs the user out. Large screens get a horizontal layout, and both layouts must
 * provide the view ids that initViews looks up.
 */
package com.lorvevia.ergedd.ui.phone.activity

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.api.ApiErrorMessage
import com.lorvevia.ergedd.api.BaseApiListener
import com.lorvevia.ergedd.data.User
import com.lorvevia.ergedd.router.RouterHelper
import com.lorvevia.ergedd.ui.base.UIBaseActivity
import com.lorvevia.ergedd.util.DeviceUtils
import com.lorvevia.ergedd.util.LogoutUtils
import com.lorvevia.ergedd.util.ToastUtil
import com.lorvevia.ergedd.util.Utility
import com.lorvevia.ergedd.view.CommonTextView
import com.brironix.ergedd.api.Api

class DeleteUserActivity : UIBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (DeviceUtils.isLargeScreen(this)) {
            setContentView(R.layout.activity_delete_user_horizontal)
        } else {
            setContentView(R.layout.activity_delete_user)
        }
        setStatusBarAndNavigation()
        RouterHelper.getInstance().inject(this)
        initViews()
        initData()
    }

    fun initViews() {
        findViewById<ImageView>(R.id.title_back).setOnClickListener { onBackPressed() }

        findViewById<CommonTextView>(R.id.title_text).let {
            it.setText(R.string.logout_user_text)
        }

        setStatusMargin(RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utility.dp2px(50)))

        val content = getString(R.string.delete_user_info1)
        val info : SpannableStringBuilder =  SpannableStringBuilder(content)
        // Highlight the "cannot be restored" phrase
        val start = content.indexOf("无法恢复")
        // The span end of start + 4 matches the four characters of the searched phrase, so the
        // colour covers exactly that phrase.
        info.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color.color_18C65E)), start, start + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewById<CommonTextView>(R.id.tv1).text = info

        findViewById<CommonTextView>(R.id.tvDeleteUser).setOnClickListener { onDeleteClick(it) }
    }

    fun initData() {
    }

    /**
     * When no user is signed in, User.current is null, so the VIP check is skipped and the delete
     * request is still sent.
     */
    fun onDeleteClick(view: View) {
        val user: User? = User.current
        // VIP accounts are stopped here with a centred toast, and no request is made.
        if (user != null && user.is_vip) {
            ToastUtil.showCenterToast("您的账号当前拥有付费内容、或正处于会员期内，无法自动注销，请联系客服处理。")
            return
        }

        Api.getUserService().deleteMe().enqueue(LogoutListener(this))
    }

    /**
     * Holds the activity until the request completes. On success it finishes the activity first
     * and then runs LogoutUtils.logout().
     */
    class LogoutListener(private val activity: DeleteUserActivity) : BaseApiListener<String>() {
        override fun onApiSuccess(response: String?) {
            onLogoutSuccess(response)
        }

        override fun onApiFailure(error: ApiErrorMessage?) {
        }

        fun onLogoutSuccess(response: String?) {
            activity.finish()
            LogoutUtils.logout()
        }

    }
}
