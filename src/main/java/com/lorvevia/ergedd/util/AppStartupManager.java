/*
 * Coordinates app launch and exit. startApp must be called with an Activity: it routes any
 * launch-intent URI, schedules the stored pending route, sends push-click feedback and initializes
 * utilities. It then refreshes the logged-in user, runs the upgrade check, registers a
 * connectivity receiver and clears the player proxy cache. When no upgrade is offered, a
 * server-driven activity dialog is shown, and the upgrade check's finish callback hands control
 * back through the caller's TimeoutListener. onAppExit undoes launch side effects: it unregisters
 * the receiver kept in networkReceiver, blanks the deep-link globals in AppConfig and releases the
 * sound player.
 */
package com.lorvevia.ergedd.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.text.TextUtils;

import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.igexin.sdk.PushManager;
import com.lorvevia.ergedd.AppContext;
import com.lorvevia.ergedd.Preferences;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.api.ApiErrorMessage;
import com.lorvevia.ergedd.api.BaseApiListener;
import com.lorvevia.ergedd.base.NetworkReceiver;
import com.lorvevia.ergedd.common.AppConfig;
import com.lorvevia.ergedd.data.ActivityDataBean;
import com.lorvevia.ergedd.data.User;
import com.lorvevia.ergedd.router.UrlRouter;
import com.lorvevia.ergedd.ui.phone.VipWebActivity;
import com.lorvevia.ergedd.ui.phone.adapter.listener.TimeoutListener;
import com.lorvevia.ergedd.ui.phone.player.ProxyCacheServerUtils;
import com.lorvevia.ergedd.view.ActivityDialog;
import com.lorvevia.ergedd.view.floatingview.FloatingViewManager;
import com.lorvevia.ergedd.view.freevip.FreeVipManager;
import com.lorvevia.track.TrackSdk;
import com.brironix.ergedd.api.Api;

import java.math.BigInteger;
import java.util.UUID;

/**
 * Application startup/exit manager
 */
public class AppStartupManager {

    /**
     * Lazily created singleton; volatile so the double-checked lock in getInstance publishes a
     * fully built object to other threads.
     */
    public static volatile AppStartupManager instance;

    // Back press tracking
    public long lastBackPressTime = 0;
    
    // Network receiver
    public NetworkReceiver networkReceiver;

    /**
     * Double-checked locking: the unsynchronized null test skips the lock once the instance
     * exists, and the second test inside the lock stops two racing threads from each creating one.
     */
    public static AppStartupManager getInstance() {
        if (instance == null) {
            synchronized (AppStartupManager.class) {
                if (instance == null) {
                    instance = new AppStartupManager();
                }
            }
        }
        return instance;
    }

    /**
     * Open the pending route and clear the stored push scheme
     */
    public static void openPendingRoute() {
        // Opens the route held in pendingRouteUrl, then blanks the stored push scheme and its source;
        // pendingRouteUrl itself is not cleared here.
        UrlRouter.openUrl(AppConfig.pendingRouteUrl);
        Preferences.getInstance(AppContext.getApplication()).setPushScheme("");
        Preferences.getInstance(AppContext.getApplication()).setPushSchemeSource("");
    }

    /**
     * Reset application global state
     */
    public final void resetAppState() {
        // Removes the floating view and blanks the four deep-link globals, so a later launch does
        // not act on the previous session's deep link.
        FloatingViewManager.getInstance().removeFloatingView();
        AppConfig.deepLinkUrl = "";
        AppConfig.deepLinkSource = "";
        AppConfig.deepLinkBtnName = "";
        AppConfig.deepLinkBackUrl = "";
    }

    /**
     * Init utility state
     */
    public void initUtilityState(Context context) {
        Utility.init(context);
    }

    /**
     * Schedule route handling and push feedback
     */
    public void scheduleRouteAndFeedback() {
        // The pending route opens only when pendingRouteUrl is non-empty, 500 ms later. new Handler()
        // binds to the calling thread's Looper, so this must run on a thread that has one. Push
        // feedback is sent at once either way.
        if (!TextUtils.isEmpty(AppConfig.pendingRouteUrl)) {
            new Handler().postDelayed(() -> openPendingRoute(), 500);
        }
        reportPushFeedback();
    }

    /**
     * Handle double back press to exit
     * @param context Activity context
     * @param timeoutListener Callback when should exit
     */
    public void onBackPressed(Context context, TimeoutListener timeoutListener) {
        // Two presses within 2000 ms exit. A press at 10000 ms shows the hint and stores 10000; a
        // press at 11500 ms gives a difference of 1500, which is not over 2000, so onTimeout runs.
        // Because lastBackPressTime starts at 0, the first press always shows the hint.
        long currentTime = java.lang.System.currentTimeMillis();
        if (currentTime - lastBackPressTime > 2000) {
            lastBackPressTime = currentTime;
            ToastUtil.showCenterToast(context.getString(R.string.exit_hint));
            TrackSdk.onEvent("app", "excitpage_show");
        } else {
            // The exiting press does not update lastBackPressTime, and with a null listener the
            // second press does nothing.
            if (timeoutListener != null) {
                timeoutListener.onTimeout();
            }
        }
    }

    /**
     * Handle scheme from the launch intent
     */
    public void handleSchemeIntent(Intent intent) {
        // Null intents are ignored; otherwise the data URI is cleared afterwards even when it was
        // not routed, so a later call with the same intent opens nothing.
        if (intent == null) return;
        
        Uri mUri = intent.getData();
        // Only URIs with a non-empty path are routed; any exception from reading the query or
        // routing is swallowed so a malformed scheme cannot abort startup.
        if (mUri != null && !TextUtils.isEmpty(mUri.getPath())) {
            String uriString = mUri.toString();
            try {
                String source = mUri.getQueryParameter("source");
                // Payment links into vipwebView are tagged with scheme track info before the
                // router opens the page.
                if (uriString.contains("vipwebView") && "payment".equals(source)) {
                    VipWebActivity.setTrackInfo("scheme", "", "scheme");
                }
                UrlRouter.openUrl(uriString);
            } catch (Exception ignored) {
            }
        }
        
        // Clear the handled data
        intent.setData(null);
    }

    /**
     * App startup initialization
     */
    public void startApp(final Context context, final TimeoutListener timeoutListener) {
        // The first-entry flag is marked done on the first launch and left alone afterward.
        if (Preferences.getInstance(context).isFirstEnterApp()) {
            Preferences.getInstance(context).setFirstEnterAppDone();
        }

        // The context must be an Activity or this cast throws; checkVipStatus and the dialog code
        // cast the same context.
        Activity activity = (Activity) context;

        // Handle scheme from the launch intent
        Intent intent = activity.getIntent();
        // Launch-intent routing runs synchronously here, while the pending route is posted 500 ms
        // later, so an intent route opens first.
        handleSchemeIntent(intent);

        // Open pending route and send push feedback
        scheduleRouteAndFeedback();

        initUtilityState(context);
        
        // Refresh user info and check free VIP (if logged in)
        checkVipStatus(context);
        
        // The upgrade check drives the rest of the launch flow: with no upgrade, the server
        // activity dialog is requested, and onFinish returns control to the caller through
        // timeoutListener.
        UpgradeHelper.checkUpgrade(activity, new UpgradeHelper.UpgradeCallback() {
            @Override
            public void onDialogShown() {
                // Upgrade dialog shown
            }

            @Override
            public void onNoUpgrade() {
                showActivityDialog(context);
            }

            @Override
            public void onFinish() {
                if (timeoutListener != null) {
                    timeoutListener.onTimeout();
                }
            }
        });
        // Report active time
        if (Utility.isLoggedIn()) {
            // Active time is reported only for a logged-in user.
            LoginUtils.reportActiveTime();
        }

        // The receiver is kept in networkReceiver so onAppExit can unregister the same reference.
        registerNetworkReceiver(context);
        ProxyCacheServerUtils.INSTANCE.clearCacheAsync();

        SoundPlayer.init();
    }

    /**
     * Register network receiver
     */
    public void registerNetworkReceiver(Context context) {
        // Listens for connectivity, Wi-Fi state and Wi-Fi network changes; a registration failure
        // is only logged.
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            networkReceiver = new NetworkReceiver();
            context.registerReceiver(networkReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handle application exit
     */
    public void onAppExit(Context context) {
        // Unregistering throws if the receiver was not registered with this context; the exception
        // is caught so the exit cleanup below still runs.
        try {
            if (networkReceiver != null) {
                context.unregisterReceiver(networkReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        resetAppState();

        SoundPlayer.release();
    }

    /**
     * Report push feedback
     */
    public void reportPushFeedback() {
        try {
            // Feedback is sent only while a push action id is stored; both ids are blanked after
            // sending, so the same click is not reported twice.
            if (!TextUtils.isEmpty(AppConfig.pushActionId)) {
                String taskId = AppConfig.pushTaskId;
                String actionId = AppConfig.pushActionId;
                // The message id concatenates the task id, the push client id and a dash-free
                // random UUID, and is then hashed with MD5.
                String messageId = taskId +
                        PushManager.getInstance().getClientid(AppContext.getApplication()) +
                        UUID.randomUUID().toString().replaceAll("-", "");
                byte[] data = Md5Utils.md5OfString(messageId);
                // Signum 1 makes BigInteger treat the digest as unsigned, and toString(16) drops
                // leading zeros, so the hex string can be shorter than 32 characters.
                String md5Str = new BigInteger(1, data).toString(16);
                // A non-numeric action id throws here; the catch below then skips sending and
                // leaves both ids stored.
                int actionNum = Integer.parseInt(actionId);
                PushManager.getInstance().sendFeedbackMessage(AppContext.getApplication(), taskId, md5Str, actionNum);
                AppConfig.pushTaskId = "";
                AppConfig.pushActionId = "";
            }
        } catch (Exception e) {
            // Ignore
        }
    }

    /**
     * Refresh user info and check free VIP
     */
    public void checkVipStatus(Context context) {
        // Refresh user info
        if (Utility.isLoggedIn()) {
            // User info is fetched only when logged in; on success the free-VIP check runs on the
            // same Activity, and failures are dropped without retry.
            LoginUtils.fetchUserInfo(new LoginUtils.ApiCallback() {
                @Override
                public void onSuccess(Object data) {
                    checkFreeVip((User) data);
                }

                @Override
                public void onFailure(ApiErrorMessage error) {
                    // Ignore failure
                }

                private void checkFreeVip(User data) {
                    FreeVipManager.INSTANCE.checkAndShow((Activity) context, false, null);
                }
            });
        }
    }

    /**
     * Show activity dialog from server
     */
    public final void showActivityDialog(final Context context) {
        // Requests the notification alert config; a failed request shows nothing.
        Api.getConfigService().getNotificationAlert().enqueue(new BaseApiListener() {
            @Override
            public void onApiSuccess(Object data) {
                showDialog((ActivityDataBean) data);
            }

            @Override
            public void onApiFailure(ApiErrorMessage error) {
                // Ignore failure
            }

            private void showDialog(ActivityDataBean data) {
                // A null payload means no dialog is shown.
                if (data == null) {
                    return;
                }
                ActivityDialog dialog = new ActivityDialog(context, data, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // Hide system bars again if needed
                        if (Preferences.getInstance(context).isMainPageShowChildMode()) {
                            // In child mode, closing the dialog hides the system bars again.
                            ImmersionBar.with((Activity) context)
                                    .hideBar(BarHide.FLAG_HIDE_BAR)
                                    .init();
                        }

                    }
                });
                dialog.show();
            }
        });
    }
}
