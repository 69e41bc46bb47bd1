/*
 * Entry activity for deep links. It records the incoming URI and its source into AppConfig. If the
 * link has a source and the user agreement was accepted, it triggers a relive attribution, then it
 * posts an AppEvent. It then forwards the URI: straight to MainActivity when the agreement is
 * accepted and MainActivity is running, otherwise to SplashActivity. It finishes itself after
 * either start.
 */
package com.lorvevia.ergedd.router;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.lorvevia.ergedd.Preferences;
import com.lorvevia.ergedd.common.AppConfig;
import com.lorvevia.ergedd.event.AppEvent;
import com.lorvevia.ergedd.ui.phone.splash.activity.SplashActivity;
import com.lorvevia.ergedd.ui.phone.activity.MainActivity;
import com.lorvevia.ergedd.util.DeviceUtils;
import com.dalnotra.attribution.AttributionManger;
import com.dalnotra.attribution.AttributionSdk;

import de.greenrobot.event.EventBus;

public class SchemeFilterActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        Log.i("SchameFilterActivity", "uri:" + uri);
        // Read once here and used both to gate attribution and to choose the forwarding target.
        boolean userAgreement = Preferences.getInstance(this).getBooleanPreference("key_user_agreement");
        if (null != uri) {

            // Must run before the deepLinkSource check below, because this call is what sets that
            // field.
            handleUri(uri);
            if (!TextUtils.isEmpty(AppConfig.deepLinkSource) && userAgreement) {
                AttributionSdk.getAttributionManger().attribute(AttributionManger.TYPE_RELIVE);
            }
            EventBus.getDefault().post(new AppEvent());
        }

        try {
            // A null uri is still forwarded as-is, with no deep-link fields updated.
            if (userAgreement && DeviceUtils.isMainActivityRunning(this)) {
                MainActivity.startWithUri(this, uri);
                finish();
            } else {
                Intent intent = new Intent(this, SplashActivity.class);
                intent.setData(uri);
                startActivity(intent);
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 记录来源链接、source、btn_name 以及渠道对应的回跳地址
    public final void handleUri(Uri uri) {
        // Resetting first means a back URL from an earlier link does not survive when this link's
        // source matches no channel.
        AppConfig.deepLinkUrl = "";
        AppConfig.deepLinkSource = "";
        AppConfig.deepLinkBtnName = "";
        AppConfig.deepLinkBackUrl = "";

        AppConfig.deepLinkUrl = uri.toString();
        // getQueryParameter returns null for absent keys, so source and btn_name can end up null
        // rather than empty.
        AppConfig.deepLinkSource = uri.getQueryParameter("source");
        AppConfig.deepLinkBtnName = uri.getQueryParameter("btn_name");
        // With no source, the back URL stays as the empty string set above.
        if (TextUtils.isEmpty(AppConfig.deepLinkSource)) {
            return;
        }
        // Channels are matched by substring in this order; for example, source "oppo_x" reads
        // back_url, while "vivo_x" or "kuaishou_x" read backurl.
        if (AppConfig.deepLinkSource.contains("oppo")) {
            AppConfig.deepLinkBackUrl = uri.getQueryParameter("back_url");
        } else if (AppConfig.deepLinkSource.contains("vivo")) {
            AppConfig.deepLinkBackUrl = uri.getQueryParameter("backurl");
        } else if (AppConfig.deepLinkSource.contains("kuaishou")) {
            AppConfig.deepLinkBackUrl = uri.getQueryParameter("backurl");
        }

    }
}
