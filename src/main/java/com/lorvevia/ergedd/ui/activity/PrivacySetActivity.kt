/*
 * Privacy settings screen with two switches, one for personalised recommendation and one for push,
 * and a row that opens SystemPermissionActivity. Each switch is set from Preferences and stores
 * every change back to Preferences. The recommendation switch also posts a HoldEvent on EventBus.
 * The portrait and the horizontal layout have to share the same view ids, because the lookups do
 * not depend on which layout was loaded.
 */
package com.lorvevia.ergedd.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.lorvevia.ergedd.Preferences
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.event.HoldEvent
import com.lorvevia.ergedd.ui.base.UIBaseActivity
import com.lorvevia.ergedd.ui.phone.activity.SystemPermissionActivity
import com.lorvevia.ergedd.util.DeviceUtils
import com.lorvevia.ergedd.util.Utility
import com.lorvevia.ergedd.view.CommonTextView
import com.lorvevia.ergedd.view.togglebutton.ToggleButton
import de.greenrobot.event.EventBus

class PrivacySetActivity: UIBaseActivity() {
    companion object {
        /**
         * Launches the screen with an intent that carries no extras.
         */
        @JvmStatic fun start(context: Context) {
            val intent = Intent(context, PrivacySetActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Large screens get the horizontal layout. The view lookups below assume both layouts
        // define every id they use.
        if (DeviceUtils.isLargeScreen(this)) {
            setContentView(R.layout.activity_privacy_set_horizontal)
        } else {
            setContentView(R.layout.activity_privacy_set)
        }
        setStatusBarAndNavigation()

        // 标题
        findViewById<ImageView>(R.id.title_back).setOnClickListener { onBackPressed() }
        findViewById<CommonTextView>(R.id.title_text).setText(R.string.setting_page_privacy_set)

        // These 50dp-high match-parent params go only to the base class's setStatusMargin. No view
        // here is given them.
        val params = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            Utility.dpToPx(50)
        )
        setStatusMargin(params)
        // 个性化推荐
        val personalSwitch = findViewById<ToggleButton>(R.id.personal_switch)
        // The HoldEvent is posted before the value is saved. A subscriber that reads Preferences
        // while handling the event may still see the old setting.
        personalSwitch.setOnToggleChanged{ state: Boolean ->
            // 数据交互转移
            EventBus.getDefault().post(HoldEvent(state))
            // 保持本地值
            Preferences.getInstance(this@PrivacySetActivity).isOpenPersonalRecommend = state
        }
        // The listener is attached before the stored state is applied. Whether that call triggers
        // the listener depends on ToggleButton.
        personalSwitch.setToggleState(Preferences.getInstance(this).isOpenPersonalRecommend, false)

        // 推送
        val pushSwitch = findViewById<ToggleButton>(R.id.push_switch)
        pushSwitch.setOnToggleChanged{ state: Boolean ->
            Preferences.getInstance(this@PrivacySetActivity).isOpenPush = state
        }
        // The push switch only persists its state. Unlike the recommendation switch, it posts no
        // event.
        pushSwitch.setToggleState(Preferences.getInstance(this).isOpenPush, false)

        // 系统权限
        findViewById<RelativeLayout>(R.id.system_permission_ly).setOnClickListener{
            SystemPermissionActivity.start(this@PrivacySetActivity)
        }
    }

}
