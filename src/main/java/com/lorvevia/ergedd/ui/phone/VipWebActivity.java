/*
 * Shows a VIP purchase or activity web page with an exchange-code button in its title bar.
 * onCreate applies routed extras, styles the bars and wires the exchange button, then checks the
 * URL. It next installs the payment listener, falls back to launch()'s extras, loads the page and
 * tracks the show. Payment callbacks act only when the source is "payment" and report through the
 * static notify helpers to the tracking methods, which read the static trackParams. A logged-out
 * exchange tap sets pendingExchange, and the next VisibilityEvent consumes it.
 */
package com.lorvevia.ergedd.ui.phone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.event.VisibilityEvent;
import com.lorvevia.ergedd.event.CloseEvent2;
import com.lorvevia.ergedd.pay.PayResultListener;
import com.lorvevia.ergedd.router.RouterHelper;
import com.lorvevia.ergedd.track.bean.TrackInfo;
import com.lorvevia.ergedd.ui.phone.activity.ExchangeCodeActivity;
import com.lorvevia.ergedd.util.Utility;
import com.lorvevia.ergedd.util.ToastUtil;
import com.lorvevia.ergedd.view.CommonTextView;
import com.lorvevia.track.TrackSdk;
import com.dalnotra.attribution.AttributionSdk;

import de.greenrobot.event.EventBus;

@Route(path = "/home/vipwebView")
public class VipWebActivity extends BaseWebActivity {

    public Context hostContext;
    /**
     * Static, so one TrackInfo is shared by every instance and keeps its values across launches
     * until setTrackInfo overwrites them.
     */
    public static TrackInfo trackParams = new TrackInfo();
    @Autowired(name = "url")
    public String launchUrl;
    @Autowired(name = "title")
    public String title;
    @Autowired(name = "source")
    public String source3;
    @Autowired(name = "hideTitleBar")
    public boolean hideTitleBar;
    @Autowired(name = "hideStateBar")
    public boolean hideStateBar;
    public String extraContent;
    /**
     * Set when the exchange button is tapped while logged out. The next VisibilityEvent reads it
     * and clears it.
     */
    public boolean pendingExchange = false;

    public static TrackInfo getTrackParams() {
        return trackParams;
    }

    /**
     * Writes into the shared TrackInfo in place. Every later show, purchase and failure event
     * reads these three values.
     */
    public static void setTrackInfo(String eventName, String pageName, String from) {
        trackParams.setEventName(eventName);
        trackParams.setPageName(pageName);
        trackParams.setFrom(from);
    }

    /**
     * Uses its own extra keys ("LAUNCH_URL", "PARAM_TITLE", "PARAM_ALBUM_ID", "PARAM_SOURCE"),
     * which onCreate reads back only where routed values are empty. albumId is the exception and
     * is always read.
     */
    public static void launch(Context context,
                              String url,
                              String title,
                              String albumId,
                              String source) {
        if (context != null) {
            Intent intent = new Intent(context, VipWebActivity.class);
            intent.putExtra("LAUNCH_URL", url);
            if (!(context instanceof Activity)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            intent.putExtra("PARAM_TITLE", title);
            intent.putExtra("PARAM_ALBUM_ID", albumId);
            intent.putExtra("PARAM_SOURCE", source);
            context.startActivity(intent);
        }
    }

    /**
     * Assigns the flag and returns the value just assigned.
     */
    public static boolean setPendingExchange(VipWebActivity activity, boolean pendingExchange) {
        return activity.pendingExchange = pendingExchange;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostContext = this;
        RouterHelper.getInstance().inject(this);

        // This flag and hideTitleBar come only from routing, so a launch() start keeps both false.
        if (hideStateBar) {
            setStatusBarHidden();
        } else {
            setStatusBarAndNavigation(R.color.color_F7F7F7, R.color.white, R.color.color_242424);
        }

        findViewById(R.id.top_bar).setBackgroundColor(getResources().getColor(R.color.color_F7F7F7));

        ImageView titleBackLeft = (ImageView) findViewById(R.id.title_back);
        titleBackLeft.setImageResource(R.drawable.icon_vip_back);
        titleBackLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VipWebActivity.this.onBackPressed();
            }
        });

        CommonTextView titleText = (CommonTextView) findViewById(R.id.title_text);
        titleText.setTextColor(getResources().getColor(R.color.color_242424));

        CommonTextView vTitle = (CommonTextView) findViewById(R.id.title_right_text);
        vTitle.setVisibility(View.VISIBLE);
        vTitle.setTextColor(getResources().getColor(R.color.color_007AFF));
        vTitle.setTextSize(14);
        vTitle.setPadding(0, 0, Utility.dp2px(20), 0);
        vTitle.setText(R.string.exchange_code_title);
        vTitle.setTypeface(Utility.getTypeface(mActivity));
        vTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged-in users go straight to the exchange page. Otherwise the request is
                // remembered, so it opens after login.
                if (Utility.isLogin()) {
                    setPendingExchange(VipWebActivity.this, false);
                    ExchangeCodeActivity.start(getHostActivity(VipWebActivity.this));
                } else {
                    // Remember the request so the exchange page opens after login.
                    setPendingExchange(VipWebActivity.this, true);
                    startPhoneLogin();
                }
            }
        });

        // Returning here leaves the title bar wired but installs no payment listener and loads no
        // page.
        if (Utility.shouldSkipLoad()) {
            return;
        }
        // The check sees the URL that will be loaded: the routed one, else launch()'s.
        if (!shouldInterceptScheme(TextUtils.isEmpty(launchUrl) && getIntent() != null ? getIntent().getStringExtra("LAUNCH_URL") : launchUrl)) {
            return;
        }
        setTopBarHidden(hideTitleBar);
        // Each callback tests source3 when it fires, so the launch() fallback below also counts.
        setPayResultListener(new PayResultListener() {
            @Override
            public void onPayClick(String from) {
                if ("payment".equals(source3)) {
                    // The label is "login_" plus the track event name (just "login_" when that is
                    // empty) for logged-in users, and the notlogin label otherwise.
                    TrackSdk.onEvent("buy", "vip_click", Utility.isLogin() ? String.format("login_%s", !TextUtils.isEmpty(getTrackEventName()) ? getTrackEventName() : "") : "notlogin ", getTrackParams().getPageName(), getTrackParams().getFrom(), from, !TextUtils.isEmpty(getTrackPageName()) ? getTrackPageName() : "");
                }
            }

            @Override
            public void onPaySuccess(String payType) {
                if ("payment".equals(source3)) {
                    notifyPaySuccess(VipWebActivity.this, payType);
                }
            }

            @Override
            public void onPayError(String errMsg) {
                if ("payment".equals(source3)) {
                    // Errors with an empty message are not tracked.
                    if (!TextUtils.isEmpty(errMsg)) {
                        notifyPayError(VipWebActivity.this, errMsg);
                    }
                }
            }

            @Override
            public void onPayCancel() {
                // A cancel shows a toast and is tracked as a failure whose message is the cancel
                // text.
                if ("payment".equals(source3)) {
                    String errMsg = getString(R.string.pay_cancel);
                    ToastUtil.showCenterToast(errMsg);
                    notifyPayError(VipWebActivity.this, errMsg);
                }
            }
        });
        // Routed values win for the URL, source and title. albumId is always taken from
        // PARAM_ALBUM_ID, even when that extra is absent.
        if (getIntent() != null) {
            extraContent = getIntent().getStringExtra("extra_content");

            if (TextUtils.isEmpty(launchUrl)) {
                launchUrl = getIntent().getStringExtra("LAUNCH_URL");
            }
            albumId = getIntent().getStringExtra("PARAM_ALBUM_ID");
            if (TextUtils.isEmpty(source3)) {
                source3 = getIntent().getStringExtra("PARAM_SOURCE");
            }
            title = TextUtils.isEmpty(title) ? getIntent().getStringExtra("PARAM_TITLE") : title;
        }
        // Runs after the fallback, so the source and name passed on are the final values.
        setSource(source3);
        setActivityName(title);
        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
        }
        loadPage(launchUrl, extraContent);
        // Payment pages send the shared trackParams values. Other pages send the title and source
        // instead.
        if("payment".equals(source3)){
            TrackSdk.onEvent("buy", "vip_show", getTrackParams().getEventName(), getTrackParams().getPageName(), getTrackParams().getFrom());
        }else {
            TrackSdk.onEvent("activity", "activity_show", title, null, source3);
        }
    }

    public static Activity getHostActivity(VipWebActivity self) {
        return self.mActivity;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        // Posted before super.onDestroy, so small-lesson listeners hear of the close while this
        // page still exists.
        if("small_lesson".equals(source3)){
            EventBus.getDefault().post(new CloseEvent2());
        }
        super.onDestroy();
    }

    /**
     * The flag is cleared on every event, visible or not. Example: a logged-out tap sets it and
     * login opens; a visible event on return opens the exchange page once.
     */
    @Override
    public void onEventMainThread(VisibilityEvent event) {
        super.onEventMainThread(event);
        if (event.visible && pendingExchange) {
            pendingExchange = false;
            ExchangeCodeActivity.start(mActivity);
        }
        pendingExchange = false;
    }

    public static void notifyPaySuccess(VipWebActivity self, String payType) {
        self.trackPaySuccess(payType);
    }

    /**
     * Sends the success event, a pay event with count 1, and a one-time attribution event. The
     * price is getTrackPageName() as a number. For example, "68" gives 68.0, while an empty or
     * non-numeric value gives 0 (the exception is printed).
     */
    public final void trackPaySuccess(String payType) {
        TrackSdk.onEvent("buy", "vip_buy_success", String.format("login_%s", !TextUtils.isEmpty(getTrackEventName()) ? getTrackEventName() : ""), trackParams.getPageName(), trackParams.getFrom(), payType, !TextUtils.isEmpty(getTrackPageName()) ? getTrackPageName() : "");
        double price = 0;
        try {
            price = !TextUtils.isEmpty(getTrackPageName()) ? Double.parseDouble(getTrackPageName()) : 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        TrackSdk.onPayEvent(trackParams.getFrom(), "vip", payType, String.format("login_%s", !TextUtils.isEmpty(getTrackEventName()) ? getTrackEventName() : ""), 1, price, null);
        AttributionSdk.getAttributionManger().trackOnce("day_7_pay_callback");
    }

    public static void notifyPayError(VipWebActivity self, String errMsg) {
        self.trackPayFailure(errMsg);
    }

    /**
     * The detail field joins the pay type and message with an underscore. For example, pay type
     * "a" and message "b" give "a_b".
     */
    public final void trackPayFailure(String errMsg) {
        TrackSdk.onEvent("buy", "vip_buy_fail", String.format("login_%s", !TextUtils.isEmpty(getTrackEventName()) ? getTrackEventName() : ""), trackParams.getPageName(), trackParams.getFrom(), getPayType() + "_" + errMsg, !TextUtils.isEmpty(getTrackPageName()) ? getTrackPageName() : "");
    }


}
