/*
 * Hosts H5 pages in a WebView and links them to the app's login, payment, voice-scoring,
 * parental-check and tracking features, or shows a QR-code VIP purchase screen instead when the
 * app is in scan-pay mode. Pages call the methods exposed under the JavaScript name "native", and
 * most of these hop to the UI thread before doing their work. Results go back to the page through
 * evaluateJavascript calls to global functions such as onInitSuccess, onPaymentSuccess,
 * onLoginComplete and _resultRecording. Payment runs in stages: callPayment (with a login detour
 * if needed), then startOrderPayment, then PayManager, then onPaySuccess or onResume, then
 * pollOrderStatus, and finally syncUserAndNotify. These stages share orderNo, payType,
 * loginRequired and payOrederJson, plus an order id and a "continuous" flag kept in Preferences so
 * that polling can resume after the app comes back to the foreground.
 */
package com.lorvevia.ergedd.ui.phone;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.lorvevia.ergedd.AppContext;
import com.lorvevia.ergedd.Preferences;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.api.ApiErrorMessage;
import com.lorvevia.ergedd.api.BaseApiListener;
import com.lorvevia.ergedd.common.AppConfig;
import com.lorvevia.ergedd.data.OrderStatus;
import com.lorvevia.ergedd.data.User;
import com.lorvevia.ergedd.data.pay.OrderInfoNewBean;
import com.lorvevia.ergedd.event.CheckFreeVipEvent;
import com.lorvevia.ergedd.event.PaySuccessEvent;
import com.lorvevia.ergedd.event.UserChangedEvent;
import com.lorvevia.ergedd.event.VisibilityEvent;
import com.lorvevia.ergedd.helper.UserTokenStore;
import com.lorvevia.ergedd.helper.VoiceScorer;
import com.lorvevia.ergedd.pay.PayListenerUtils;
import com.lorvevia.ergedd.pay.PayManager;
import com.lorvevia.ergedd.pay.PayResultListener;
import com.lorvevia.ergedd.router.RouterHelper;
import com.lorvevia.ergedd.router.UrlRouter;
import com.lorvevia.ergedd.track.TrackParams;
import com.lorvevia.ergedd.ui.base.UIBaseActivity;
import com.lorvevia.ergedd.ui.phone.activity.ELoginActivity;
import com.lorvevia.ergedd.ui.phone.activity.PhoneNumberVerifyActivity;
import com.lorvevia.ergedd.util.ChannelUtils;
import com.lorvevia.ergedd.util.DeviceUtils;
import com.lorvevia.ergedd.util.FormatUtils;
import com.lorvevia.ergedd.util.LoginUtils;
import com.lorvevia.ergedd.util.QrCodeUtils;
import com.lorvevia.ergedd.util.ToastUtil;
import com.lorvevia.ergedd.util.Utility;
import com.lorvevia.ergedd.util.share.WeChatShare;
import com.lorvevia.ergedd.view.CommonTextView;
import com.lorvevia.ergedd.view.UnlockDialog;
import com.lorvevia.ergedd.view.freevip.FreeVipManager;
import com.lorvevia.ergedd.view.listener.ClickCallbacks;
import com.lorvevia.track.TrackSdk;
import com.brironix.ergedd.api.Api;
import com.orhanobut.hawk.Hawk;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract base that subclasses configure through the public setters (source, activity name,
 * dialog and pay listeners) and then feed through loadPage. It registers itself with
 * PayListenerUtils, so PayManager results come back through the PayResultListener callbacks below.
 */
public abstract class BaseWebActivity extends UIBaseActivity implements PayResultListener {

    /**
     * Set to this activity in onCreate; onPause uses it to get the AudioManager.
     */
    public Context context;

    public WebView webView;
    public View topBar;
    public String source;
    public String activityName;
    /**
     * Receives the game bridge calls: initGame maps to onThirdAction, gameFinish to onFirstAction,
     * and exitGame to onSecondAction.
     */
    public ClickCallbacks dielogListener;
    public ProgressBar progressBar;
    /**
     * Holds the callback passed to onShowFileChooser so the chosen file can be delivered later; it
     * is not cleared here.
     */
    public ValueCallback fileCallback;
    /**
     * Extra request headers sent only to URLs that isOwnDomain accepts. The map stays empty unless
     * the user-agreement preference was true when onCreate ran.
     */
    public final HashMap headers = new HashMap();
    /**
     * Created only on the WebView path of onCreate, so it stays null in scan-pay mode; the
     * recording bridge methods check for that.
     */
    public VoiceScorer recorder;
    /**
     * Non-null only between onPause, which requests transient audio focus, and the next onResume
     * or onDestroy, which abandon it.
     */
    public AudioManager audioManager;
    public AudioManager.OnAudioFocusChangeListener audioFocusListener;

    /**
     * Number of the order that is currently being paid. It is set once an order is created or
     * restored on resume. onPaySuccess and onPayCancel do nothing while it is empty.
     */
    public String orderNo;

    public CommonTextView titleText;
    /**
     * Main-thread handler that schedules polling retries. onDestroy clears it and sets it to null,
     * and pollOrderStatus treats null as a signal to stop retrying.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    //登录微信返回需要支付的标记
    public boolean loginRequired = false;
    /**
     * JSON from the callPayment request that was waiting for login. The VisibilityEvent handler
     * passes it to startOrderPayment once login succeeds and loginRequired is still set.
     */
    public String payOrederJson = "";

    public PayResultListener payResultListener;

    public LinearLayout noVipLayout;
    public LinearLayout payRefreshLayout;
    public ImageView scanImage;
    public LinearLayout vipLayout;
    public TextView vipText;
    public TextView vipStatus;
    public TextView vipWarn;
    /**
     * Starts as "1". startOrderPayment overwrites it with the page's pay_type, and onResume passes
     * it to pollOrderStatus.
     */
    public String payType = "1"; //支付方式
    /**
     * Read from the launch intent only in scan-pay mode. It is sent with createOrder and put into
     * the QR payment URL when it is not empty.
     */
    public String albumId;
    /**
     * Guards syncUserAndNotify so that overlapping calls cannot start a second user fetch while
     * one is still running.
     */
    public boolean refreshing = false;
    /**
     * Set by loadPage when the URL has source=ai. It then takes priority in choosing the tracking
     * location name before login.
     */
    public boolean isAiChat = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        context = this;

        RelativeLayout mainLayout = findViewById(R.id.main_layout);
        LinearLayout scanPayLayout = findViewById(R.id.scan_pay);
        webView = findViewById(R.id.webview);
        progressBar = findViewById(R.id.pbar_network_error_loading);
        titleText = findViewById(R.id.title_text);
        PayListenerUtils.getInstance().addListener(this);
        // Passes mActivity, which comes from UIBaseActivity, to the PayManager singleton before
        // any payment is started.
        PayManager.getInstance().init(mActivity);


        topBar = findViewById(R.id.top_bar);
        // A status-bar height of 0 or less gets a fixed 30dp top margin on the 50dp top bar. Any
        // positive height gets no margin. For example, a reported height of 0 places the bar 30dp
        // down.
        int statusBarHeight = ImmersionBar.getStatusBarHeight(mActivity);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utility.dp2px(50));
        if (statusBarHeight <= 0) {
            lp.topMargin = Utility.dp2px(30);
        } else {
            lp.topMargin = 0;
        }
        topBar.setLayoutParams(lp);

        //扫码支付页面
        noVipLayout = findViewById(R.id.ll_no_vip);
        payRefreshLayout = findViewById(R.id.pay_refresh_status);
        // In scan-pay mode this button either sends a logged-out user to login or re-fetches the
        // user so a finished QR payment is picked up.
        payRefreshLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.fastClick(view);
                if (!Utility.isLoggedIn()) {
                    startPhoneLogin();

                } else {
                    refreshUserStatus();

                }

            }
        });
        scanImage = findViewById(R.id.vip_content_img_scan);
        vipLayout = findViewById(R.id.ll_vip);
        vipText = findViewById(R.id.vip_date);
        vipStatus = findViewById(R.id.vip_status_text);
        vipWarn = findViewById(R.id.vip_scan_warn);

        // Scan-pay mode returns early. The WebView is hidden and never configured: no headers,
        // settings, JavaScript interface, recorder or clients are set up.
        if (Utility.isScanPayMode()) {
            hideProgressBar();
            if (getIntent() != null) {
                albumId=getIntent().getStringExtra("PARAM_ALBUM_ID");
            }
            refreshVipView();
            mainLayout.setBackgroundColor(getResources().getColor(R.color.color_F7F7F7));
            webView.setVisibility(View.GONE);
            scanPayLayout.setVisibility(View.VISIBLE);
            if (!Utility.isLoggedIn()) {
                startPhoneLogin();
            }
            return;
        }
        //添加自定义头部
        if (Preferences.getInstance(this).getBooleanPreference("key_user_agreement")) {
            headers.put("api-key", ChannelUtils.getAppId());
            headers.put("device-key", DeviceUtils.getOrCreateDeviceId(this));
        }
        mainLayout.setBackgroundColor(getResources().getColor(R.color.white));
        scanPayLayout.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        WebSettings settings = webView.getSettings();
        //让webView能够执行javaScript
        settings.setJavaScriptEnabled(true);
        //启用 DOM storage
        settings.setDomStorageEnabled(true);
        settings.setTextZoom(100);
        // File access and universal access from file URLs are turned off. Mixed content is blocked
        // on API levels above 21, because the check is a strict greater-than.
        settings.setAllowFileAccess(false);
        int build = android.os.Build.VERSION.SDK_INT;
        settings.setAllowUniversalAccessFromFileURLs(false);
        if (build > 21) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        settings.setBlockNetworkImage(false);
        //设置定位权限
        settings.setGeolocationEnabled(true);
        //按页面宽度缩放显示
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        //让webView焦点
        webView.requestFocus();

        // Exposes this activity's @JavascriptInterface methods to page scripts as window.native.
        // WebView calls these on a background thread, not the UI thread.
        webView.addJavascriptInterface(this, "native");

        // 初始化语音评测器
        recorder = new VoiceScorer(new VoiceScorer.ResultCallback() {
            @Override
            public void onResult(String result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String jsonParam = VoiceScorer.escapeString(result);
                        evaluateJavascript("javascript:_resultRecording('" + jsonParam + "')");
                    }
                });
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            // Records the URL of the page that most recently started loading.
            // shouldOverrideUrlLoading compares against it.
            String currentUrl;

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                currentUrl = url;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                if (handler != null) {
                    handler.cancel();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // When the page navigates to the URL it is already on, it is reloaded with the
                // own-domain headers (or an empty map for other hosts) and the override returns
                // true. All other URLs fall back to the default behavior.
                if (currentUrl != null && currentUrl.equals(url)) {
                    view.loadUrl(url, isOwnDomain((url)) ? headers : new HashMap());
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Only .apk links on the own domain are handled in the app. Hawk maps the download
                // URL to a saved file path, so an APK that was already downloaded is installed
                // again instead of fetched. Any other download is handed to an external viewer
                // through ACTION_VIEW.
                if (url.endsWith(".apk") && isOwnDomain(url)) {
                    //已下载过的安装包直接安装
                    String apkPath = Hawk.get(url);
                    if (!TextUtils.isEmpty(apkPath) && new File(apkPath).exists()) {
                        Utility.installApk(BaseWebActivity.this, apkPath);
                    } else {
                        Utility.downloadApk(BaseWebActivity.this, url, null);
                        ToastUtil.showNonEmptyCenterToastMsg("开始下载App");
                    }
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The progress bar is hidden only when progress reaches 100. It is shown again by
                // the payment and sync steps below.
                if (newProgress == 100) {
                    hideProgressBar();
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The page title fills the header only when the header is still empty, so a title
                // set earlier takes priority.
                if (TextUtils.isEmpty(titleText.getText().toString()) && !TextUtils.isEmpty(title)) {
                    titleText.setText(title);
                }
            }


            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback filePathCallback, FileChooserParams fileChooserParams) {
                // Only image types are offered, and the chooser is started with request code 1.
                fileCallback = filePathCallback;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, "File Chooser"), 1);
                return true;
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from the shared pay listener list and cancels any payment in progress, so
        // later pay results do not reach a destroyed activity.
        PayListenerUtils.getInstance().removeListener(this);
        PayManager.getInstance().payCancel();
        if (handler != null) {
            // Removes pending poll retries and sets the handler to null. Any callback that is
            // already running then sees null and stops scheduling more retries.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (audioManager != null) {
            audioManager.abandonAudioFocus(audioFocusListener);
            audioManager = null;
        }
    }

    public String getTrackPageName() {
        // Returns TrackParams' page source. callPayment sets this value to the page's amount.
        return TrackParams.instance.getPageSource();
    }

    public String getTrackEventName() {
        return TrackParams.instance.getSource();
    }


    /**
     * 初始化游戏
     */
    @JavascriptInterface
    public void initGame() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dielogListener != null) {
                    dielogListener.onThirdAction();
                }
            }
        });
    }


    /**
     * 游戏结束
     */
    @JavascriptInterface
    public void gameFinish() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dielogListener != null) {
                    dielogListener.onFirstAction();
                }
            }
        });
    }

    /**
     * 退出游戏
     */
    @JavascriptInterface
    public void exitGame() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dielogListener != null) {
                    dielogListener.onSecondAction();
                }
            }
        });
    }

    /**
     * 返回上级
     */
    @JavascriptInterface
    public void goBack() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onBackPressed();
            }
        });
    }

    /**
     * 登录——跳转登录界面
     *
     * @param data
     */
    @JavascriptInterface
    public void login(String data) {
        // Checked on the bridge thread before posting, so an already logged-in user triggers
        // nothing, not even a login callback. Clearing loginRequired drops any payment that was
        // waiting on an earlier callPayment login.
        if (Utility.isLoggedIn()) {
            return;
        }
        loginRequired = false;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A missing "source" key or bad JSON only skips setting the location name.
                    // startPhoneLogin still runs because it sits outside the try block.
                    JSONObject obj = new JSONObject(data);
                    String loginSource = obj.getString("source");
                    if (isAiChat) {
                        TrackParams.instance.setLocationName("aichat");
                    } else if ("payment".equals(loginSource)) {
                        TrackParams.instance.setLocationName("openvip_vip");
                    } else {
                        TrackParams.instance.setLocationName("activity_" + activityName);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                startPhoneLogin();
            }
        });
    }

    /**
     * 页面跳转
     *
     * @param data
     */
    @JavascriptInterface
    public void goToPage(String data) {
        // Runs directly on the bridge thread without posting to the UI thread. Parse errors or a
        // missing "scheme" are logged and ignored, and an empty scheme is dropped by openScheme.
        try {
            JSONObject obj = new JSONObject(data);
            String scheme = obj.getString("scheme");
            openScheme(scheme);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 调用APP自定义算术键盘
     */
    @JavascriptInterface
    public void openMathPopup(String data) {
        // Expects JSON with a "source" key. That value is passed to the parental-check dialog for
        // tracking, and bad input shows no dialog.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject obj = new JSONObject(data);
                    final String source = obj.getString("source");
                    showMathDialog(source);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 联系客服，增加微信群
     */
    @JavascriptInterface
    public void goWechatServer() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WeChatShare.create(mActivity).showCustomerServiceDialog();
                TrackSdk.onEvent("buy", "float.click", "vip.addgroup", null, null);
            }
        });
    }

    public String getPayType() {
        return payType;
    }

    /**
     * 支持请求原生支付
     *
     * @param data
     */
    @JavascriptInterface
    public void callPayment(final String data) {

        // All four keys must be present. A missing one throws and ends in onPayError, which
        // reports 'failed' to the page. The local payType hides the field, so the field is only
        // updated later in startOrderPayment.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    JSONObject obj = new JSONObject(data);
                    String goodsId = obj.getString("goods_id");  //商品id
                    String payType = obj.getString("pay_type");  //支付方式
                    String source = obj.getString("title");    //支付来源
                    String amount = obj.getString("amount"); //金额
                    // TrackParams source is set to the page's title, and page source to the
                    // amount, before the payment starts.
                    TrackParams.instance.setSource(source);
                    TrackParams.instance.setPageSource(amount);

                    onPayClick(payType);

                    //已登录则直接下单支付
                    if (Utility.isLoggedIn()) {
                        startOrderPayment(data);
                    } else {
                        //否则开启授权进行支付
                        loginRequired = true;
                        payOrederJson = data;
                        if (isAiChat) {
                            TrackParams.instance.setLocationName("aichat");
                        } else if ("payment".equals(BaseWebActivity.this.source)) {
                            TrackParams.instance.setLocationName("openvip_vip");
                        } else {
                            TrackParams.instance.setLocationName("activity_" + activityName);
                        }
                        startPhoneLogin();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    onPayError(getString(R.string.pay_failed));
                }
            }
        });
    }

    /**
     * H5 调用后，将用户与设备信息通过 js 的 onInitSuccess 回调返回
     */
    @JavascriptInterface
    public void initUserInfoAndHardware() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyAppInitInfo();
            }
        });

    }

    /**
     * Builds one JSON object with "os", "app" and "user" parts and passes it to the page's
     * onInitSuccess. Any failure is logged and the callback is skipped.
     */
    public final void notifyAppInitInfo() {
        try {
            JSONObject jsonObject = new JSONObject();
            //系统信息
            JSONObject deviceObject = new JSONObject();
            deviceObject.put("version", DeviceUtils.getVersionName());
            jsonObject.put("os", deviceObject);

            // ab_status is always sent as an empty object, and reviewing is always false.
            JSONObject abStatusObject = new JSONObject();

            //APP信息
            JSONObject app = new JSONObject();
            app.put("platform", "android");
            app.put("authorization", ChannelUtils.getAppId() + ":Android");
            app.put("isWXAppInstalled", WeChatShare.create(mActivity).isWxInstalled());
            app.put("channel", ChannelUtils.getChannel());
            app.put("reviewing", false);
            app.put("ab_status", abStatusObject);
            // Joins model, brand and manufacturer with underscores after passing each through
            // FormatUtils.trimToEmpty. For example, model "M1", brand "B" and manufacturer "Co"
            // give "M1_B_Co".
            app.put("deviceModel", FormatUtils.trimToEmpty(Build.MODEL) + "_" + FormatUtils.trimToEmpty(Build.BRAND) + "_" + FormatUtils.trimToEmpty(Build.MANUFACTURER));
            jsonObject.put("app", app);

            //用户信息
            JSONObject user = new JSONObject();
            User current = User.getCurrent();
            // A logged-in user gets the token, the profile and the VIP fields, with isLogined 1.
            // Without a current user, only deviceKey, source and isLogined 0 are sent.
            if (current != null) {

                user.put("token", UserTokenStore.getUserToken());
                user.put("uid", "");
                user.put("sid", "");
                user.put("deviceKey", DeviceUtils.getOrCreateDeviceId(AppContext.getApplication()));
                user.put("source", source);
                user.put("version", "");
                user.put("isLogined", 1);
                user.put("isAuthenticated", 1);
                user.put("userId", current.id);
                user.put("userAvatarUrl", current.avatar);
                user.put("username", current.nick_name);
                user.put("is_vip", current.is_vip);
                user.put("vip_expire_date", current.vip_expire_date);
                user.put("ai_vip_expire_at", current.ai_vip_expire_at);
                user.put("is_ai_vip", current.is_ai_vip);
                user.put("is_cheap_vip", current.is_cheap_vip);
                user.put("cheap_vip_expire_at", current.cheap_vip_expire_at);
                user.put("age", current.age);
                user.put("wechat_bind", current.wechat_bind);
                user.put("mobile_bind", current.mobile_bind);
                user.put("mask_mobile", current.mask_mobile);
            } else {
                user.put("deviceKey", DeviceUtils.getOrCreateDeviceId(AppContext.getApplication()));
                user.put("source", source);
                user.put("isLogined", 0);
            }

            jsonObject.put("user", user);

            //以转义后的 JS 字符串传入，避免用户信息中的引号破坏脚本
            evaluateJavascript("javascript:onInitSuccess(" + JSONObject.quote(jsonObject.toString()) + ")");
        } catch (Exception throwables) {
            throwables.printStackTrace();
        }
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setActivityName(String name) {
        this.activityName = name;
    }

    public void setDialogListener(ClickCallbacks dialogListener) {
        this.dielogListener = dialogListener;
    }

    public void setPayResultListener(PayResultListener payResultListener) {
        this.payResultListener = payResultListener;
    }

    public void setFullscreenImmersive() {
        // Hides both the status bar and the navigation bar through ImmersionBar.
        ImmersionBar.with(this).hideBar(BarHide.FLAG_HIDE_BAR).init();
    }

    public void setStatusBarHidden() {
        // Hides only the status bar and colors the navigation bar white.
        ImmersionBar.with(this)
                .hideBar(BarHide.FLAG_HIDE_STATUS_BAR)
                .navigationBarColor(R.color.white)
                .init();
    }

    /**
     * 开始录音评测
     *
     * @param data 录音评测参数 JSON
     */
    @JavascriptInterface
    public void startRecording(final String data) {
        // The data JSON is passed unchanged to VoiceScorer.startScoring. Results come back through
        // the recorder callback set up in onCreate as _resultRecording.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (recorder != null) {
                    recorder.startScoring(BaseWebActivity.this, data);
                }
            }
        });
    }

    /**
     * 停止录音评测
     */
    @JavascriptInterface
    public void endRecording() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (recorder != null) {
                    // Stopping works by calling the scorer's onTimeout, so a manual stop takes the
                    // same path as a timeout.
                    recorder.onTimeout();
                }
            }
        });
    }

    /**
     * 获取录音权限
     */
    @JavascriptInterface
    public void permissionRecording() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The page gets _resultPermission right away: true if already granted, or false
                // just before the system request starts. The granted callback is empty, so a later
                // grant is not pushed to the page, and a denial opens VoiceScorer's explanation
                // dialog.
                if (VoiceScorer.isRecordPermissionGranted(BaseWebActivity.this)) {
                    // 已经有权限
                    sendPermissionResult(true);
                } else {
                    sendPermissionResult(false);
                    // 申请权限
                    VoiceScorer.requestRecordPermission(BaseWebActivity.this,
                            new Runnable() {
                                @Override
                                public void run() {
                                }
                            },
                            new VoiceScorer.PermissionDeniedCallback() {
                                @Override
                                public void onPermissionDenied(Activity activity, boolean shouldShowRationale) {
                                    VoiceScorer.showPermissionDialog(activity, shouldShowRationale);
                                }
                            });
                }
            }
        });
    }

    /**
     * 在 WebView 中执行 JavaScript
     */
    public final void evaluateJavascript(final String src) {
        try {
            // The script's return value is ignored. Exceptions, such as a call made after the
            // WebView has gone, are only logged.
            webView.evaluateJavascript(src, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String ignored) {}
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送录音权限结果到 JS
     */
    public final void sendPermissionResult(boolean enable) {
        // If building the JSON throws, a second attempt sends {"enable":false}, so the page is
        // sent an answer in either case. The string is escaped for a single-quoted JavaScript
        // literal.
        try {
            JSONObject json = new JSONObject();
            json.put("enable", enable);
            String jsonStr = VoiceScorer.escapeString(json.toString());
            evaluateJavascript("javascript:_resultPermission('" + jsonStr + "')");
        } catch (JSONException e) {
            e.printStackTrace();
            try {
                JSONObject fallback = new JSONObject();
                fallback.put("enable", false);
                String safe = VoiceScorer.escapeString(fallback.toString());
                evaluateJavascript("javascript:_resultPermission('" + safe + "')");
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * 判断 URL 是否属于自有域名
     */
    public final boolean isOwnDomain(String url) {
        // Matches the fixed host exactly or any subdomain of it. The leading dot in the suffix
        // test stops a host that merely ends with the same letters from matching. A malformed URL,
        // or one with no host, throws and returns false.
        try {
            URL parsed = new URL(url);
            String host = parsed.getHost();
            return host.equals("kidsapp.example") || host.endsWith(".kidsapp.example");
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * 打开URI
     *
     * @param uri
     */
    public final void openScheme(String uri) {
        // Empty or null URIs are ignored; all others go to UrlRouter.
        if (!TextUtils.isEmpty(uri)) {
            UrlRouter.openUrl(uri);
        }
    }

    public boolean shouldInterceptScheme(String url) {
        if (!TextUtils.isEmpty(url) && url.startsWith("hlerge://")) {
            Uri uri = Uri.parse(url);
            RouterHelper.getInstance().postcardFromUri(uri).navigation();
            mActivity.finish();
            return false;
        }
        return true;
    }

    /**
     * 上报埋点事件
     */
    @JavascriptInterface
    public void reportEvent(final String data) {
        reportTrackEvent(data);
    }


    /**
     * 通过 TrackSdk 上报埋点数据
     *
     * @param data
     */
    public final void reportTrackEvent(String data) {
        // All seven keys are required. If any is missing, getString throws JSONException and the
        // event is dropped without a log.
        try {
            JSONObject obj = new JSONObject(data);
            String eventPage = obj.getString("eventPage");
            String eventKey = obj.getString("eventKey");
            String event_l1 = obj.getString("event_l1");
            String event_l2 = obj.getString("event_l2");
            String event_l3 = obj.getString("event_l3");
            String eventItem = obj.getString("eventItem");
            String event_number = obj.getString("event_number");
            TrackSdk.onEvent(eventPage, eventKey, event_l1, event_l2, event_l3, eventItem, event_number);

        } catch (JSONException e) {
        }

    }

    /**
     * 刷新用户权限
     */
    @JavascriptInterface
    public void refreshUserInfo() {
        // Runs on the bridge thread. It only re-fetches the user and toasts when the result is
        // still not VIP; nothing is sent back to the page here.
        refreshUserStatus();
    }

    public void setTopBarHidden(boolean hidden) {
        // Uses GONE rather than INVISIBLE, so the bar's space is released while hidden.
        topBar.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    public final void showMathDialog(String source) {
        // Reports the parental check to the page through onMathResultReturned: 'ok' on the confirm
        // click or auto-unlock, and 'failed' when the dialog is dismissed. onShown logs a
        // calculator-show event tagged with the caller's source.
        new UnlockDialog(mActivity, mActivity.getString(R.string.please_confirm_you_are_parent), null, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                evaluateJavascript("javascript:onMathResultReturned('ok')");
            }
        }, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                evaluateJavascript("javascript:onMathResultReturned('failed')");
            }
        }, new UnlockDialog.UnlockListener() {
            @Override
            public void onAutoUnlocked() {
                evaluateJavascript("javascript:onMathResultReturned('ok')");
            }

            @Override
            public void onShown() {
                TrackSdk.onEvent("function_show", "calculator.show", null, null, source);
            }
        }, source, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Releases the transient audio focus taken in onPause.
        if (audioManager != null) {
            audioManager.abandonAudioFocus(audioFocusListener);
            audioManager = null;
        }
        //存在待确认的支付订单时查询支付结果
        if (Preferences.getInstance(AppContext.getApplication()).isPayContinuous() || AppConfig.checkPayOnResume) {
            showProgressBar();
            if (AppConfig.checkPayOnResume) {
                AppConfig.checkPayOnResume = false;
            }
            orderNo = Preferences.getInstance(AppContext.getApplication()).getPayOrderId();
            Preferences.getInstance(AppContext.getApplication()).setPayContinuous(false);
            Preferences.getInstance(AppContext.getApplication()).setPayOrderId("");
            // A count of 3 allows up to four status requests, two seconds apart, so about six
            // seconds of retries before failing.
            pollOrderStatus(orderNo, 3, true, payType);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Takes transient music focus while the activity is paused. Its listener ignores focus
        // changes, and onResume or onDestroy gives the focus back.
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
            }
        };
        audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    }

    @Override
    public void onBackPressed() {
        if (webView != null) {
            // Goes back through WebView history first, and only leaves the activity when there is
            // no history left.
            if (webView.canGoBack()) {
                webView.goBack();
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onPaySuccess(String payType) {
        // With a count of 1 there are up to two status requests. A success with no order number is
        // ignored.
        if (!TextUtils.isEmpty(orderNo)) {
            showProgressBar();
            pollOrderStatus(orderNo, 1, false, payType);
        }
    }


    @Override
    public void onPayError(String errorMsg) {
        // An empty message does nothing. Otherwise the toast, the external listener and the page's
        // onPaymentSuccess('failed') are all triggered.
        if (!TextUtils.isEmpty(errorMsg)) {
            ToastUtil.showCenterToast(errorMsg);
            if (payResultListener != null) {
                payResultListener.onPayError(errorMsg);
            }
            evaluateJavascript("javascript:onPaymentSuccess('failed')");
        }
    }

    @Override
    public void onPayCancel() {
        // Cancels that come before any order number exists are ignored, so the page hears 'failed'
        // only for a created order.
        if (TextUtils.isEmpty(orderNo)) {
            return;
        }
        ToastUtil.showCenterToast(getString(R.string.pay_cancel));
        if (payResultListener != null) {
            payResultListener.onPayCancel();
        }
        evaluateJavascript("javascript:onPaymentSuccess('failed')");

    }

    @Override
    public void onPayClick(String payType) {
        if (payResultListener != null) {
            payResultListener.onPayClick(payType);
        }
    }

    public final void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    public final void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * 开始确认支付
     */
    public final void startOrderPayment(final String data) {
        // Takes the same JSON as callPayment. A bad or incomplete payload shows a pay-failed toast
        // but does not call onPayError, so the page is not notified on this path.
        if (TextUtils.isEmpty(data)) {
            ToastUtil.showCenterToastRes(R.string.order_info_error);
            return;

        }
        try {
            showProgressBar();
            JSONObject obj = new JSONObject(data);
            String goodsId = obj.getString("goods_id");
            payType = obj.getString("pay_type");
            // albumId may be null here outside scan-pay mode; it is passed through as it is.
            Api.getPayService().createOrder(goodsId, payType, albumId)
                    .enqueue(new BaseApiListener<OrderInfoNewBean>() {
                        @Override
                        public void onApiSuccess(OrderInfoNewBean response) {
                            handleOrder(response);
                        }

                        private void handleOrder(OrderInfoNewBean response) {
                            hideProgressBar();
                            // A missing response or an empty order number shows a failure toast
                            // without notifying the page.
                            if (response == null || TextUtils.isEmpty(response.no)) {
                                ToastUtil.showCenterToastRes(R.string.pay_failed);
                                return;
                            }
                            orderNo = response.no;
                            boolean is_long_time = response.is_long_time;
                            // The order id and long-time flag are saved before PayManager.pay
                            // starts, so onResume can poll this order if the app is left during
                            // payment.
                            Preferences.getInstance(AppContext.getApplication()).setPayOrderId(orderNo);
                            Preferences.getInstance(AppContext.getApplication()).setPayContinuous(is_long_time);
                            PayManager.getInstance().pay(mActivity, response);

                        }

                        @Override
                        public void onApiFailure(ApiErrorMessage error) {
                            hideProgressBar();
                            String msg = getString(R.string.pay_failed);
                            // Uses the server's message when there is one; otherwise the generic
                            // pay-failed text.
                            if (error != null && !TextUtils.isEmpty(error.getMessage())) {
                                msg = error.getMessage();
                            }
                            onPayError(msg);
                        }
                    });


        } catch (Exception e) {
            hideProgressBar();
            ToastUtil.showCenterToastRes(R.string.pay_failed);
            e.printStackTrace();
        }
    }


    /**
     * 轮询获取订单支付状态
     *
     * @param orderNo
     * @param count
     */
    public final void pollOrderStatus(final String orderNo, final int count, boolean isCancel, String source) {

        // Checks the order on the server. A paid response ends polling with success. An unpaid
        // response or a request failure retries two seconds later while count is above 0 and the
        // handler still exists, reducing count by one each time. Once count reaches 0, or after
        // destroy, it reports failure. isCancel is passed on but not read.
        Api.getPayService().getOrderStatus(orderNo)
                .enqueue(new BaseApiListener<OrderStatus>() {
                    @Override
                    public void onApiSuccess(OrderStatus response) {
                        handleStatus(response);
                    }

                    private void handleStatus(OrderStatus response) {
                        if (response != null && response.paid) {
                            hideProgressBar();
                            // The success event goes out on EventBus before the user refresh, and
                            // the final listener and page callbacks come from syncUserAndNotify.
                            EventBus.getDefault().post(new PaySuccessEvent());
                            syncUserAndNotify(source);
                            ToastUtil.showCenterToastRes(R.string.pay_success);
                        } else {
                            if (count > 0 && handler != null) {
                                handler.postDelayed(() -> retryOnPending(orderNo, count, isCancel, source), 2000);
                            } else {
                                hideProgressBar();
                                // Reaching the end of the retries shows the contact-support text
                                // twice: once here and once inside onPayError.
                                ToastUtil.showCenterToastRes(R.string.pay_failed_contact_customer_service);
                                onPayError(getString(R.string.pay_failed_contact_customer_service));
                            }
                        }
                    }

                    private void retryOnPending(String orderNo, int count, boolean isCancel, String source) {
                        pollOrderStatus(orderNo, count - 1, isCancel, source);
                    }

                    @Override
                    public void onApiFailure(ApiErrorMessage error) {
                        if (count > 0 && handler != null) {
                            handler.postDelayed(() -> retryOnFailure(orderNo, count, isCancel, source), 2000);
                        } else {
                            hideProgressBar();
                            String msg = getString(R.string.pay_failed_contact_customer_service);
                            if (error != null && !TextUtils.isEmpty(error.getMessage())) {
                                msg = error.getMessage();
                            }
                            ToastUtil.showCenterToast(msg);
                            onPayError(msg);
                        }
                    }

                    private void retryOnFailure(String orderNo, int count, boolean isCancel, String source) {
                        pollOrderStatus(orderNo, count - 1, isCancel, source);
                    }

                });

    }

    /**
     * Called only after the server confirms payment. It re-fetches the user and then reports
     * success. A logged-out user gets no report, and a call made while a fetch is running is
     * dropped.
     */
    public final synchronized void syncUserAndNotify(final String source) {

        if (!Utility.isLoggedIn()) {
            return;
        }
        if (refreshing) return;
        refreshing = true;
        showProgressBar();
        LoginUtils.fetchUserInfo(new LoginUtils.ApiCallback<User>() {

            @Override
            public void onSuccess(User response) {
                handleUser(response);
            }

            private void handleUser(User response) {
                refreshing = false;
                notifyPaymentSuccess(response, source);
                hideProgressBar();
            }

            @Override
            public void onFailure(ApiErrorMessage error) {
                // A failed fetch still reports success, using the cached user, because the payment
                // itself is already confirmed as paid.
                refreshing = false;
                User currentUser = User.getCurrent();
                notifyPaymentSuccess(currentUser, source);
                hideProgressBar();
            }
        });

    }

    public final void notifyPaymentSuccess(User user, String source) {
        if (payResultListener != null) {
            // The user argument is not used. The listener receives the pay type that was passed
            // along as source.
            payResultListener.onPaySuccess(source);
        }
        evaluateJavascript("javascript:onPaymentSuccess('ok')");
    }

    /**
     * The visible flag is treated as the login result. On success, a payment waiting from
     * callPayment is replayed once; on failure, a toast is shown. The page hears onLoginComplete
     * only outside scan-pay mode, where a page is loaded.
     */
    public void onEventMainThread(VisibilityEvent event) {
        hideProgressBar();
        if (event.visible) {
            if (loginRequired) {
                loginRequired = false;
                startOrderPayment(payOrederJson);
            }
        } else {
            ToastUtil.showNonEmptyCenterToastMsg("登录失败");
        }
        if (!Utility.isScanPayMode()) {
            evaluateJavascript("javascript:onLoginComplete('" + (event.visible ? "ok" : "failed") + "')");
        }


    }

    public void onEventMainThread(CheckFreeVipEvent event) {
        // Only acts on the code that startPhoneLogin passes to both login screens. After the
        // free-VIP dialog appears, the VIP state is refreshed 500 ms later, using the QR view in
        // scan-pay mode or onInitSuccess otherwise.
        if (event.getCheckFreeVipCode() == 23717115) {
            FreeVipManager.INSTANCE.checkAndShow(BaseWebActivity.this, true, new FreeVipManager.FreeVipCallback() {
                @Override
                public void onShow() {
                    new Handler(Looper.getMainLooper()).postDelayed(() -> refreshVip(), 500);
                }

                private void refreshVip() {
                    if (Utility.isScanPayMode()) {
                        refreshVipView();
                    } else {
                        notifyAppInitInfo();
                    }
                }

                @Override
                public void onDismiss() {

                }
            });
        }

    }

    /**
     * Keeps whichever UI is active in step with user changes: the QR/VIP panel in scan-pay mode,
     * or the page's onInitSuccess data otherwise.
     */
    public void onEventMainThread(UserChangedEvent userChangedEvent) {
        if (Utility.isScanPayMode()) {
            refreshVipView();
        } else {
            notifyAppInitInfo();

        }
    }

    public final void refreshUserStatus() {
        if (!Utility.isLoggedIn()) {
            return;
        }
        LoginUtils.fetchUserInfo(new LoginUtils.ApiCallback<User>() {
            @Override
            public void onSuccess(User response) {
                // Only a still-non-VIP result shows a toast. Any visible update for a new VIP
                // comes from other handlers such as UserChangedEvent.
                if (!User.isVip()) {
                    ToastUtil.showToastRes(R.string.pay_no_success);
                }
            }

            @Override
            public void onFailure(ApiErrorMessage error) {
                // A null error gives the message without a detail.
                String message = error != null ? "刷新失败: " + error.getMessage() : "刷新失败";
                ToastUtil.showToast(message);
            }
        });
    }

    /**
     * url takes priority over htmlData. Both empty, or a null WebView, does nothing. For example,
     * "…?source=ai" sets isAiChat, while any other or missing source clears it.
     */
    public void loadPage(String url, String htmlData) {
        if (webView == null) return;
        if (!TextUtils.isEmpty(url)) {
            //识别ai-vip页面
            isAiChat = "ai".equals(Uri.parse(url).getQueryParameter("source"));
            webView.loadUrl(url, isOwnDomain(url) ? headers : new HashMap());
        } else if (!TextUtils.isEmpty(htmlData)) {
            webView.loadData(htmlData, "text/html;charset=UTF-8", null);
        }
    }

    public final void refreshVipView() {
        // A VIP sees the expiry text and the QR panel is hidden. A non-VIP with a token gets a
        // 600x600 QR code for the payment URL, built from the token, the optional album id, the
        // channel and the app version. Without a token the panel asks the user to log in.
        if (User.isVip()) {
            User user = User.getCurrent();
            noVipLayout.setVisibility(View.GONE);
            vipText.setText("会员将于" + user.vip_expire_date + "到期");
            vipLayout.setVisibility(View.VISIBLE);
            return;
        }
        //生成支付路径，显示二维码
        if (!TextUtils.isEmpty(UserTokenStore.getUserToken())) {
            Map<String, String> map = new HashMap<>();
            map.put("token", UserTokenStore.getUserToken());
            if (!TextUtils.isEmpty(albumId)) {
                map.put("albumID", albumId);
            }
            map.put("channel", ChannelUtils.getChannel());
            map.put("version", DeviceUtils.getVersionName());
            String url = Utility.buildUrl(AppConfig.payListenerUrl, map);
            Bitmap bm = QrCodeUtils.createQrCode(url, 600, 600);
            // If QR creation returns null, the image view keeps whatever it showed before.
            if (bm != null) {
                scanImage.setImageBitmap(bm);
            }
            vipWarn.setVisibility(View.VISIBLE);
            vipStatus.setText(R.string.pay_refresh_status);
        } else {
            vipWarn.setVisibility(View.GONE);
            vipStatus.setText(R.string.click_login);
        }
        vipLayout.setVisibility(View.GONE);
        noVipLayout.setVisibility(View.VISIBLE);

    }

    public void startPhoneLogin() {
        // A successful pre-login opens the one-tap login screen, and a failure falls back to
        // phone-number verification. Both get the same flags and code, and that code is the one
        // the CheckFreeVipEvent handler checks.
        LoginUtils.checkPreLogin(new LoginUtils.LoginCallback() {
            @Override
            public void onSuccess() {
                Log.d("h5", "启动授权页再预登录-预登录成功");
                ELoginActivity.startLoginWithOptions(mActivity, 0, 23717115, false);
            }

            @Override
            public void onFailed(String msg) {
                Log.e("h5", "启动授权页再预登录-预登录失败 msg" + msg);
                PhoneNumberVerifyActivity.startWithParams(mActivity, 0, 23717115, false);
            }
        });

    }

}
