/*
 * Hosts a routed web page. onCreate fills the URL, title, source and bar flags from injected
 * router extras, from the LAUNCH_URL and PARAM_* extras, and from the URL's own query; it then
 * styles the bars and calls loadPage. The source value selects styling ("parent_classroom"),
 * payment tracking ("payment") and a close event on destroy ("small_lesson"). A _timeout query
 * value arms a main-thread handler that finishes the activity; the initUserInfoAndHardware bridge
 * call and onDestroy cancel it.
 */
package com.lorvevia.ergedd.ui.phone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.event.CloseEvent2;
import com.lorvevia.ergedd.pay.PayResultListener;
import com.lorvevia.ergedd.router.RouterHelper;
import com.lorvevia.ergedd.track.bean.TrackInfo;
import com.lorvevia.ergedd.util.ToastUtil;
import com.lorvevia.ergedd.util.Utility;
import com.lorvevia.ergedd.view.CommonTextView;
import com.lorvevia.track.TrackSdk;
import com.dalnotra.attribution.AttributionSdk;

import de.greenrobot.event.EventBus;

/**
 * H5
 */
@Route(path = "/home/commonwebView")
public class CommonWebActivity extends BaseWebActivity {

    /**
     * Static, so every instance and getTrackInfo share one object; the payment events read its
     * page name, from and event name at the moment they fire.
     */
    public static TrackInfo trackInfo = new TrackInfo();

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Autowired(name = "url")
    public String launchUrl;
    @Autowired(name = "hideTitleBar")
    public boolean hideTitleBar;
    @Autowired(name = "title")
    public String title;
    /**
     * Read from the extra_content extra and passed to loadPage together with the URL.
     */
    public String extraContent;

    /**
     * 数字大于0时，页面停留该秒数后自动关闭
     */
    public int timeoutSeconds = 0;

    /**
     * The pending auto-close task, or null when none is pending; cancelTimeout needs this
     * reference to remove it from handler2.
     */
    public Runnable timeoutTask;
    /**
     * Bound to the main looper, so the delayed finish runs on the UI thread.
     */
    public final Handler handler2 = new Handler(Looper.getMainLooper());

    @Autowired(name = "source")
    public String source2;
    @Autowired(name = "hideStateBar")
    public boolean hideStateBar;

    public Context activity;


    /**
     * Puts the URL under LAUNCH_URL and the title under PARAM_TITLE, which onCreate reads as
     * fallbacks. A non-Activity context needs NEW_TASK to start an activity, and a null context
     * does nothing.
     */
    public static void start(Context context, String url, String prarmTitle) {
        if (context != null) {
            Intent intent = new Intent(context, CommonWebActivity.class);
            intent.putExtra("LAUNCH_URL", url);
            if (!(context instanceof Activity)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            intent.putExtra("PARAM_TITLE", prarmTitle);
            context.startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;


        // Runs before any field is read, so the fallbacks below replace only values that are still
        // empty after it.
        RouterHelper.getInstance().inject(this);

        // start() passes the URL only as LAUNCH_URL; the check and the URL parsing below see it.
        launchUrl = TextUtils.isEmpty(launchUrl) && getIntent() != null ? getIntent().getStringExtra("LAUNCH_URL") : launchUrl;
        // When shouldInterceptScheme rejects the URL, onCreate stops here, with no styling, pay
        // listener, page load, timer or show event.
        if (!shouldInterceptScheme(launchUrl)) {
            return;
        }
        // Must run before the bar branches and setTopBarHidden, because the query can change
        // hideTitleBar, hideStateBar and timeoutSeconds; for example, ?_hideTitleBar=true also
        // sets hideStateBar, so the next branch is taken.
        parseUrlParams(launchUrl);
        // listenTest pages take precedence over every other branch: they are forced to portrait,
        // ImmersionBar hides the system bars, and hideTitleBar is set true before setTopBarHidden
        // reads it.
        if (launchUrl.contains("/listenTest")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            ImmersionBar.with(this).fitsSystemWindows(false).hideBar(BarHide.FLAG_HIDE_BAR).init();
            hideTitleBar = true;
        } else if (hideStateBar) {
            setStatusBarHidden();
        } else if ("parent_classroom".equals(source2)) {
            setStatusBarAndNavigation(R.color.color_F7F7F7, R.color.black);
            findViewById(R.id.top_bar).setBackgroundResource(R.color.color_F7F7F7);
            RelativeLayout relativeLayout = findViewById(R.id.main_layout);
            relativeLayout.setBackgroundResource(R.color.color_F7F7F7);
        } else {
            setStatusBarAndNavigation();
        }
        ImageView titleImageView = findViewById(R.id.title_back);
        titleImageView.setImageResource(R.drawable.icon_vip_back);
        CommonTextView commonTextView = findViewById(R.id.title_text);
        commonTextView.setTextColor(getResources().getColor(R.color.color_242424));

        setTopBarHidden(hideTitleBar);
        if (hideStateBar) {
            setStatusBarHidden();
        }

        // Each callback acts only when source2 is "payment". source2 is read when the callback
        // fires, so the PARAM_SOURCE fallback below still counts. A cancel shows a toast and logs
        // the cancel text as a failure, and an error is logged only when it is non-empty.
        setPayResultListener(new PayResultListener() {
            @Override
            public void onPaySuccess(String productId) {
                if ("payment".equals(source2)) {
                    trackPaySuccess(CommonWebActivity.this, productId);
                }
            }

            @Override
            public void onPayCancel() {
                if ("payment".equals(source2)) {
                    String error = getString(R.string.pay_cancel);
                    ToastUtil.showCenterToast(error);
                    trackPayFail(CommonWebActivity.this, error);
                }
            }

            @Override
            public void onPayError(String error) {
                if ("payment".equals(source2) && !TextUtils.isEmpty(error)) {
                    trackPayFail(CommonWebActivity.this, error);
                }
            }

            @Override
            public void onPayClick(String productId) {
                if ("payment".equals(source2)) {
                    // The third argument is "login_" plus the event name (for example
                    // "login_vip"), or just "login_" when that name is empty; logged-out users get
                    // "notlogin " with its trailing space.
                    TrackSdk.onEvent("buy", "vip_click", Utility.isLogin() ? String.format("login_%s", !TextUtils.isEmpty(getTrackEventName()) ? getTrackEventName() : "") : "notlogin ",
                            getTrackInfo().getPageName(), getTrackInfo().getFrom(), productId, !TextUtils.isEmpty(getTrackPageName()) ? getTrackPageName() : "");
                }

            }
        });
        // A second fallback pass: a non-empty injected value is kept, and otherwise the matching
        // PARAM_* or LAUNCH_URL extra is used; albumId is overwritten whenever an intent exists.
        Intent intent = getIntent();
        if (intent != null) {
            extraContent = intent.getStringExtra("extra_content");

            launchUrl = TextUtils.isEmpty(launchUrl) ? intent.getStringExtra("LAUNCH_URL") : launchUrl;
            albumId = intent.getStringExtra("PARAM_ALBUM_ID");

            source2 = TextUtils.isEmpty(source2) ? intent.getStringExtra("PARAM_SOURCE") : source2;
            title = TextUtils.isEmpty(title) ? intent.getStringExtra("PARAM_TITLE") : title;
        }
        setSource(source2);
        setActivityName(title);
        ImageView backImageView = findViewById(R.id.title_back);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonWebActivity.this.onBackPressed();
            }
        });

        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
        }

        // The countdown starts right after loadPage is called, so a _timeout of 30 closes the page
        // about 30 seconds from this point.
        loadPage(launchUrl, extraContent);
        // 超时自动关闭页面
        scheduleTimeout();

        // Logs one show event per create: vip_show from the shared trackInfo for payment,
        // otherwise activity_show with the title and source.
        if ("payment".equals(source2)) {
            TrackSdk.onEvent("buy", "vip_show", trackInfo.getEventName(), trackInfo.getPageName(), trackInfo.getFrom());
        } else {
            TrackSdk.onEvent("activity", "activity_show", title, null, source2);
        }
    }

    public static TrackInfo getTrackInfo() {
        return trackInfo;
    }

    public static void trackPaySuccess(CommonWebActivity activity, String productId) {
        activity.trackBuySuccess(productId);
    }

    public static void trackPayFail(CommonWebActivity activity, String error) {
        activity.trackBuyFail(error);
    }

    /**
     * Always uses the "login_" label form, with no "notlogin" case, and then fires the
     * day_7_pay_callback attribution event through trackOnce.
     */
    public final void trackBuySuccess(String productId) {
        TrackSdk.onEvent("buy", "vip_buy_success", String.format("login_%s", !TextUtils.isEmpty(getTrackEventName()) ? getTrackEventName() : ""), trackInfo.getPageName(), trackInfo.getFrom(), productId, !TextUtils.isEmpty(getTrackPageName()) ? getTrackPageName() : "");

        AttributionSdk.getAttributionManger().trackOnce("day_7_pay_callback");
    }

    public final void trackBuyFail(String error) {
        TrackSdk.onEvent("buy", "vip_buy_fail", String.format("login_%s", !TextUtils.isEmpty(getTrackEventName()) ? getTrackEventName() : ""), trackInfo.getPageName(), trackInfo.getFrom(), error, !TextUtils.isEmpty(getTrackPageName()) ? getTrackPageName() : "");
    }

    /**
     * Reads only _hideTitleBar and _timeout, and any exception leaves the fields as they were.
     * _hideTitleBar is trimmed and compared case-insensitively: "TRUE" sets both hideTitleBar and
     * hideStateBar, while "no" sets hideTitleBar to false (overriding an injected true) and leaves
     * hideStateBar unchanged.
     */
    public final void parseUrlParams(String url) {
        if (TextUtils.isEmpty(url)) return;
        try {
            Uri uri = Uri.parse(url);
            // getQueryParameterNames throws UnsupportedOperationException on opaque URIs, and the
            // outer catch absorbs it.
            if (uri.getQueryParameterNames() == null) return;
            // 隐藏顶部标题栏并自动隐藏状态栏
            if (uri.getQueryParameterNames().contains("_hideTitleBar")) {
                String titleBar = uri.getQueryParameter("_hideTitleBar");
                if (this.hideTitleBar = "true".equalsIgnoreCase(titleBar == null ? "" : titleBar.trim())) {
                    this.hideStateBar = true;
                }
            }
            // 定时自动关闭
            if (uri.getQueryParameterNames().contains("_timeout")) {
                // Only a positive integer is kept: "30" arms a 30-second close, while "0", "-5" or
                // "abc" leave timeoutSeconds at its earlier value.
                String pageLiveSeconds = uri.getQueryParameter("_timeout");
                if (pageLiveSeconds != null && !pageLiveSeconds.isEmpty()) {
                    try {
                        int seconds = Integer.parseInt(pageLiveSeconds.trim());
                        if (seconds > 0) {
                            this.timeoutSeconds = seconds;
                        }
                    } catch (NumberFormatException numberError) {
                    }
                }
            }
        } catch (Exception exception) {
        }
    }

    public final void cancelTimeout() {
        if (this.timeoutTask != null) {
            this.handler2.removeCallbacks(this.timeoutTask);
            this.timeoutTask = null;
        }
    }

    /**
     * Does nothing when timeoutSeconds is zero or less. Any earlier task is cancelled first, so at
     * most one close is pending. The delay is computed as a long, so 30 becomes 30000 ms without
     * int overflow for large values.
     */
    public final void scheduleTimeout() {
        if (this.timeoutSeconds <= 0) {
            return;
        }
        this.cancelTimeout();
        this.timeoutTask = new Runnable() {
            @Override
            public void run() {
                if (CommonWebActivity.this.isFinishing()) {
                    return;
                }
                CommonWebActivity.this.finish();
            }
        };
        this.handler2.postDelayed(
                this.timeoutTask,
                this.timeoutSeconds * 1000L
        );
    }

    @Override
    @JavascriptInterface
    public void initUserInfoAndHardware() {
        cancelTimeout();
        super.initUserInfoAndHardware();
    }

    @Override
    public void onDestroy() {
        // The timer is cancelled first so no finish is queued after destruction; the small_lesson
        // close event is posted before super.onDestroy.
        cancelTimeout();


        // 关闭小课程页面时发送关闭事件
        if ("small_lesson".equals(source2)) {
            EventBus.getDefault().post(new CloseEvent2());
        }

        super.onDestroy();
    }

}
