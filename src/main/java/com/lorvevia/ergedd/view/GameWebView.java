/*
 * Hosts an HTML game in a JS-bridge WebView and connects the page to native code. Both
 * constructors run setupWebView, which tunes the WebSettings, tags the user agent and installs the
 * client and chrome client defined below. Once the owner calls injectJs, the page can call named
 * handlers, and these forward to the WebViewListener set by setWebViewListener. The native actions
 * (route jump, close, back and exit) are posted to the view's queue so they run on the UI thread.
 * The close and back actions use the Activity given to setContext.
 */
package com.lorvevia.ergedd.view;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.HttpAuthHandler;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.lorvevia.ergedd.AppContext;
import com.lorvevia.ergedd.ui.phone.CommonWebActivity;
import com.lorvevia.ergedd.util.DeviceUtils;

import java.net.URLDecoder;

import org.json.JSONObject;

/**
 * The fields are public and shared with the inner client classes. listener and activity stay null
 * until their setters are called, so every use of them checks for null or catches the failure.
 */
public class GameWebView extends BridgeWebView {

    public static final String TAG = GameWebView.class.getSimpleName();

    public Context context;
    public Activity activity;
    public GameWebViewClient webViewClient;
    public WebViewListener listener;
    public boolean loadFinished = false;

    public GameWebView(Context context) {
        super(context);
        setupWebView(context);
    }

    public GameWebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setupWebView(context);
    }

    /**
     * Creates the client lazily and caches it in webViewClient, so repeated calls return the same
     * instance and the client stored in the field is the one installed by setupWebView.
     */
    @Override
    public BridgeWebViewClient generateBridgeWebViewClient() {
        if (webViewClient == null) {
            webViewClient = new GameWebViewClient(this);
        }
        return webViewClient;
    }

    @Override
    public void loadUrl(String url) {
        super.loadUrl(url);
    }

    @Override
    public void send(String data, CallBackFunction callBack) {
    }

    /**
     * Looks up the platform "status_bar_height" dimension by name. getIdentifier returns 0 when no
     * such resource exists, in which case the method returns 0 rather than reading a dimension.
     */
    public int getStatusBarHeight() {
        int statusBarHeight = 0;
        int resourceId = getResources().getIdentifier(
                "status_bar_height",
                "dimen",
                "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    @Override
    public void send(String data) {

    }

    /**
     * Registers the page-callable handlers and must be called by the owner before the page uses
     * them. Every handler except exitGame does nothing when no listener is set; in that case
     * initGame never answers its callback.
     */
    public void injectJs() {
        registerHandler("exitGame", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                // The exit work is only posted here, so the page gets its empty reply straight
                // away, before the listener's handleBack runs.
                postExitDialog();
                callBackFunction.onCallBack("");
            }
        });
        registerHandler("initGame", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                if (listener != null) {
                    // The page receives the listener's JSON object serialised as a string.
                    callBackFunction.onCallBack(listener.getGameInitData().toString());
                }
            }
        });
        registerHandler("submitScore", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                if (listener != null) {
                    // The raw bridge payload is passed on unparsed.
                    listener.onSubmitScore(data);
                }
            }
        });
        registerHandler("playComplete", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                if (listener != null) {
                    listener.onPlayComplete();
                }
            }
        });
        registerHandler("nextLevel", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                if (listener != null) {
                    listener.onNextLevel();
                }
            }
        });
    }

    public void nativeJumpRoute(String title, String route) {
        post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "adAction title[" + title + "] url[" + route + "]");

                String decodeAfterTitle = title;
                String decodeAfterUrl = route;
                try {
                    decodeAfterTitle = URLDecoder.decode(title, "UTF-8");
                    decodeAfterUrl = URLDecoder.decode(route, "UTF-8");
                } catch (Exception e) {
                    Log.e(TAG, "adAction e[" + e + "]");
                }
                if (!TextUtils.isEmpty(decodeAfterUrl)) {
                    if (decodeAfterUrl.startsWith("hlerge://")) {
                        Uri uri = Uri.parse(decodeAfterUrl);
                        ARouter.getInstance().build(uri).navigation();
                    } else {
                        CommonWebActivity.start(context, decodeAfterUrl, decodeAfterTitle);
                    }
                }
            }
        });
    }

    /**
     * Finishes the Activity given to setContext. If setContext was never called, the resulting
     * exception is caught and printed.
     */
    public void nativeWebViewClose() {
        post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "nativeWebviewClose");
                try {
                    activity.finish();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        });
    }

    /**
     * Steps back through the WebView's history while there is any. When there is none, the hosting
     * Activity is finished instead, so one call either pops a page or closes the screen.
     */
    public void nativeWebViewGoBack() {
        post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "nativeWebviewGoback");
                try {
                    if (canGoBack()) {
                        goBack();
                    } else {
                        activity.finish();
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        });
    }

    /**
     * Called from both constructors, and it stores the context later used by nativeJumpRoute.
     */
    public final void setupWebView(Context context) {
        this.context = context;

        WebSettings webSettings = this.getSettings();

        String ua = webSettings.getUserAgentString();
        String appName = DeviceUtils.getAppName(AppContext.getApplication());
        // Appends " hlerge/" plus the app name to the default user agent, so the page can tell it
        // runs inside this app.
        ua += (" hlerge/" + appName);
        webSettings.setUserAgentString(ua);

        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);

        webSettings.setJavaScriptEnabled(true);
        // A fixed 100% text zoom keeps the system font-size setting from rescaling the game's
        // text.
        webSettings.setTextZoom(100);
        webSettings.setSupportZoom(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webSettings.setAllowFileAccess(true);

        // The clients are installed after the settings. The client comes from
        // generateBridgeWebViewClient, so the same cached instance is used.
        this.setWebViewClient(generateBridgeWebViewClient());
        this.setWebChromeClient(new GameChromeClient());

        webSettings.setAllowUniversalAccessFromFileURLs(true);
        try {
            // Allows media to start without a user tap; any failure is only logged.
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        } catch (Throwable t) {
            Log.e(TAG, "bindComponent e[" + t + "]");
        }

        try {
            // Remote WebView debugging is turned on only when the application is built with the
            // debuggable flag.
            WebView.setWebContentsDebuggingEnabled((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        } catch (Throwable t) {
            Log.e(TAG, "bindComponent e[" + t + "]");
        }
    }

    /**
     * Delegates the exit decision to the listener's handleBack and ignores the boolean it returns.
     */
    private void showExitDialog() {
        Log.d(TAG, "nativeShowExitDialog");
        try {
            if (listener != null) {
                listener.handleBack();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public final void postExitDialog() {
        post(this::showExitDialog);
    }

    public void setContext(final Activity activity) {
        this.activity = activity;
    }

    public void setWebViewListener(final WebViewListener lis) {
        listener = lis;
    }

    public void setIntercepterUrlListener(final InterceptUrlListener lis) {

    }

    private InterceptUrlListener getInterceptUrlListener() {
        return null;
    }

    /**
     * Callbacks through which the game page, via the bridge and the chrome client, reaches the
     * owning screen. getGameInitData supplies the JSON answered to the page's initGame call.
     */
    public interface WebViewListener {
        boolean handleBack();

        void onSubmitScore(String data);

        JSONObject getGameInitData();

        void onPlayComplete();

        void onNextLevel();

        void onPageLoaded();
    }

    public interface InterceptUrlListener {

    }

    /**
     * The bridge client installed on this view. It routes the app's own URL scheme natively,
     * refuses authentication prompts and certificate errors, and otherwise defers to
     * BridgeWebViewClient.
     */
    public class GameWebViewClient extends BridgeWebViewClient {

        public GameWebViewClient(BridgeWebView webView) {
            super(webView);
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            super.onReceivedError(webView, errorCode, description, failingUrl);
            Log.i(TAG, "onReceivedError errorCode[" + errorCode + "] failingUrl[" + failingUrl + "]");
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            int requestStatusCode = errorResponse.getStatusCode();
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            // Cancelling the request means no credentials are ever supplied, and the load fails
            // instead of showing a login prompt.
            handler.cancel();
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler errorHandler, SslError error) {
            Log.i(TAG, "onReceivedSslError");
            // Cancelling stops the load of any page whose certificate fails verification.
            errorHandler.cancel();
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            super.onPageStarted(webView, url, favicon);
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest request) {
            return super.shouldInterceptRequest(webView, request);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            Log.i(TAG, "shouldOverrideUrlLoading");
            if (url.startsWith("hlerge://")) {
                Uri uri = Uri.parse(url);
                ARouter.getInstance().build(uri).navigation();
                return true;
            }

            getInterceptUrlListener();
            return super.shouldOverrideUrlLoading(webView, url);
        }

    }

    /**
     * Answers page dialogs without showing any UI and reports the end of loading to the listener.
     */
    public class GameChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView webView, String url, String message, final JsResult result) {
            // Confirming at once makes alert() return immediately in the page. Returning true
            // tells the WebView the dialog was handled, so nothing is shown.
            result.confirm();
            return true;
        }

        @Override
        public final boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, final JsPromptResult result) {
            // Cancelling makes prompt() return null in the page without showing a dialog.
            result.cancel();
            return true;
        }

        @Override
        public final void onProgressChanged(WebView webView, int progress) {
            // onPageLoaded fires when progress reaches 100 while loadFinished is false and a
            // listener is set.
            if (!loadFinished && progress == 100 && listener != null) {
                listener.onPageLoaded();
            }

            getInterceptUrlListener();
            super.onProgressChanged(webView, progress);
        }

        @Override
        public final void onReceivedTitle(WebView webView, String title) {
            if (!TextUtils.isEmpty(title)) {
                title.toLowerCase().contains("error");
            }
        }
    }
}
