/*
 * Checks for an app update and shows the matching dialog. checkUpgrade asks the config service for
 * app versions and passes a non-null result to showUpgradeDialog; a null result or an API failure
 * calls onNoUpgrade. An alert type 1 dialog is skipped once the user has cancelled that version.
 * In both dialogs the OK button downloads the APK from the link and logs an event. Any alert type
 * other than 1 or 2 shows nothing and calls no callback.
 */
package com.lorvevia.ergedd.util;

import android.app.Activity;
import android.view.View;

import com.lorvevia.ergedd.AppContext;
import com.lorvevia.ergedd.Preferences;
import com.lorvevia.ergedd.api.ApiErrorMessage;
import com.lorvevia.ergedd.api.BaseApiListener;
import com.lorvevia.ergedd.data.Upgrade;
import com.lorvevia.ergedd.view.UpgradeDialog;
import com.lorvevia.track.TrackSdk;
import com.brironix.ergedd.api.Api;

public abstract class UpgradeHelper {

    /**
     * onDialogShown fires just before a dialog appears, onNoUpgrade when no update is offered, and
     * onFinish only when the type 2 dialog is closed.
     */
    public interface UpgradeCallback {
        void onNoUpgrade();
        void onFinish();
        void onDialogShown();
    }

    public static void downloadForForce(Activity context, final String link, int alertType, View view) {
        Utility.downloadApk(context, link, "");
        // The alert type is logged as text, so 2 becomes "2".
        TrackSdk.onEvent("app", "upgrade", alertType + "", "upgrade", null);
    }

    public static void downloadOptional(Activity context, final String link, int alertType, View v) {
        Utility.downloadApk(context, link, "");
        TrackSdk.onEvent("app", "upgrade", alertType + "", "upgrade", null);
    }

    public static void checkUpgrade (final Activity activity, final UpgradeCallback callback) {
        BaseApiListener listener = new BaseApiListener<Upgrade>() {
            @Override
            public void onApiSuccess(Upgrade data) {
                // callback may be null, and a null body is treated as no upgrade.
                if (data != null) {
                    showUpgradeDialog(activity, data, callback);
                } else if (null != callback) {
                    callback.onNoUpgrade();
                }
            }

            @Override
            public void onApiFailure(ApiErrorMessage error) {
                if (null != callback) {
                    callback.onNoUpgrade();
                }
            }
        };
        Api.getConfigService().getAppVersions().enqueue(listener);
    }

    public static void showUpgradeDialog(final Activity context, final Upgrade upgradeData, final UpgradeCallback callback) {
        final String title = upgradeData.getTitle();
        final String message = upgradeData.getDescription();
        final int alertType = upgradeData.getAlert_type();
        final String downloadLink = upgradeData.getDownload_link();
        final String version = upgradeData.getVersion();
        if (alertType == 1) {
            boolean isCanceled = Preferences.getInstance(AppContext.getApplication()).isUpgradeCancelVersion(version);
            // Returns without calling any callback when this version was cancelled before.
            if (isCanceled) {//不弹出
                return;
            }
            if (callback != null)
                callback.onDialogShown();

            UpgradeDialog dialog = new UpgradeDialog(context, false, alertType);
            dialog.setTitleText(title);
            dialog.setMessage(message);
            dialog.setOkClickListener(v -> downloadForForce(context, downloadLink, alertType, v));
            dialog.setmCancelClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Storing the version here is what makes the check above skip later prompts
                    // for the same version.
                    Preferences.getInstance(AppContext.getApplication()).setUpgradeCancelVersion(version, true);
                    TrackSdk.onEvent("app", "upgrade", alertType + "", "cancel", null);
                }
            });
            dialog.show();
        } else if (alertType == 2) {
            if (callback != null)
                callback.onDialogShown();

            UpgradeDialog dialog = new UpgradeDialog(context, true, alertType);
            dialog.setTitleText(title);
            dialog.setMessage(message);
            dialog.setOkClickListener(v -> downloadOptional(context, downloadLink, alertType, v));
            dialog.setmCancelClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TrackSdk.onEvent("app", "upgrade", alertType + "", "close", null);
                    // onFinish is the only callback the type 2 close button calls; the type 1
                    // cancel button calls none.
                    if (callback != null)
                        callback.onFinish();
                }
            });
            dialog.show();
        }
    }
}
