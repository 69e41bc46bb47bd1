/*
 * Account screen that shows the current user's avatar and nickname and a version label, with an
 * entry into DeleteUserActivity. Router injection runs before the views are filled. By EventBus
 * naming convention, onEventMainThread handles RefreshEvent on the main thread, and the handler
 * closes the screen whatever the event holds.
 */
package com.lorvevia.ergedd.ui.phone.activity

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.data.User
import com.lorvevia.ergedd.event.RefreshEvent
import com.lorvevia.ergedd.router.RouterHelper
import com.lorvevia.ergedd.ui.base.UIBaseActivity
import com.lorvevia.ergedd.util.DeviceUtils
import com.lorvevia.ergedd.util.ImageLoader
import com.lorvevia.ergedd.util.Utility
import com.lorvevia.ergedd.view.CommonTextView

class AccountSafeActivity : UIBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both layouts must provide every id that initViews looks up.
        if (DeviceUtils.isLargeScreen(this)) {
            setContentView(R.layout.activity_account_safe_horizontal)
        } else {
            setContentView(R.layout.activity_account_safe)
        }
        setStatusBarAndNavigation()
        RouterHelper.getInstance().inject(this)
        initViews()
    }

    /**
     * Finishing on any RefreshEvent takes the user off this screen, for example after the account
     * data has changed.
     */
    fun onEventMainThread(event: RefreshEvent?) {
        finish()
    }

    fun initViews() {
        findViewById<ImageView>(R.id.title_back).setOnClickListener { onBackPressed() }
        findViewById<CommonTextView>(R.id.title_text).setText(R.string.account_and_safe)
        // The params are passed only to setStatusMargin and are not attached to a view here.
        val params = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            Utility.dpToPx(50)
        )
        setStatusMargin(params)
        // The avatar and nickname are read from User.current once, when the screen is created.
        // They are not refreshed while the screen stays open.
        ImageLoader.loadImageWithPlaceholderRes(
            User.current.avatar,
            findViewById<ImageView>(R.id.ivPic),
            true,
            R.drawable.vip_head_default
        )
        findViewById<TextView>(R.id.tvEditName).setText(User.current.nick_name)
        // The version label is a fixed literal. It is not read from the installed package.
        findViewById<CommonTextView>(R.id.tvVersion).setText("v1.51.0.release")
        //删除账户
        findViewById<CommonTextView>(R.id.tvDelete).setOnClickListener {
            startActivity(Intent(this@AccountSafeActivity, DeleteUserActivity::class.java))
        }


    }
}
