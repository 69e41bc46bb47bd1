/*
 * Static announcement screen. Setup is limited to status and navigation bar colours, router
 * injection, and a title bar with a back button.
 */
package com.lorvevia.ergedd.ui.phone.activity

import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.router.RouterHelper
import com.lorvevia.ergedd.ui.base.UIBaseActivity
import com.lorvevia.ergedd.util.Utility
import com.lorvevia.ergedd.view.CommonTextView

class AnnouncementActivity : UIBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_announcement)
        setStatusBarAndNavigation(R.color.color_F7F7F7, R.color.black)
        RouterHelper.getInstance().inject(this)
        initViews()
    }

    fun initViews() {
        findViewById<ImageView>(R.id.title_back).setOnClickListener { onBackPressed() }
        findViewById<CommonTextView>(R.id.title_text).setText(R.string.announcement)
        // Unlike the other screens, this one builds LinearLayout params, sized 50dp high. They are
        // handed only to setStatusMargin.
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            Utility.dpToPx(50)
        )
        setStatusMargin(params)
    }
}
