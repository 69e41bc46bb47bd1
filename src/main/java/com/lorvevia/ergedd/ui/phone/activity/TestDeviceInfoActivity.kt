/*
 * Shows a full-screen text view listing device identifiers in "key:value" lines and copies that
 * list to the clipboard when tapped. onCreate builds the view, fills one StringBuilder from
 * DeviceUtil and SpUtil, and the click listener passes that same builder to copyToClipboard, which
 * records the click, sets a plain-text clip and shows a toast.
 */
package com.lorvevia.ergedd.ui.phone.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.lorvevia.ergedd.ui.base.UIBaseActivity
import com.dalnotra.attribution.util.DeviceUtil
import com.dalnotra.attribution.util.SpUtil

import com.lorvevia.ergedd.util.Utility

import com.lorvevia.ergedd.util.ToastUtil

class TestDeviceInfoActivity : UIBaseActivity() {

    companion object {
        /**
         * Passed as the permission lambda to getIMEIPrivacyPolicy in onCreate; returns true
         * unconditionally, as allowMac does for the MAC lookup.
         */
        fun allowImei(): Boolean = true

        fun allowMac(): Boolean = true

        /**
         * Copies the builder's text at click time; onCreate never changes the builder after
         * setting the view text, so the clip matches what is displayed.
         */
        fun copyToClipboard(activity: TestDeviceInfoActivity, builder: StringBuilder, it: View?) {
            Utility.trackViewClick(it)
            val cm = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            cm.setPrimaryClip(ClipData.newPlainText("text", builder.toString()))
            ToastUtil.showText("已复制到剪切板")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val textView = TextView(this)
        textView.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        textView.textSize = 16f
        textView.setBackgroundColor(Color.WHITE)
        textView.setTextColor(Color.BLACK)
        setContentView(textView)

        val builder = StringBuilder()
        // Indexed at 0 and 1 below, so the returned array must hold at least two entries.
        val imeis = DeviceUtil.getIMEIPrivacyPolicy(this) { allowImei() }
        builder.append("imei0:").append(imeis[0]).append("\n")
            .append("imei1:").append(imeis[1]).append("\n")
            .append("oaid:").append(SpUtil.getInstance(this).getOaidMSA()).append("\n")
            .append("mac:").append(DeviceUtil.getMAcAddressPrivacyPolicy(this) { allowMac() }).append("\n")
            .append("androidId:").append(DeviceUtil.getAndroidID(this)).append("\n")
            .append("ip:").append(DeviceUtil.getClientIp(this)).append("\n")
            .append("ua:").append(DeviceUtil.getUA()).append("\n")
        textView.text = builder.toString()
        textView.setOnClickListener {
            copyToClipboard(this@TestDeviceInfoActivity, builder, it)
        }

    }
}
