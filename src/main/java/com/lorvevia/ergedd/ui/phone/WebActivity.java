/*
 * Shows either a web page or raw HTML in a WebView, set up from routed fields that the router
 * injection fills from the intent. onCreate does one of two things: it forwards app-scheme links
 * to the router and closes, or it configures the bars, headers and WebView callbacks and then
 * loads the url or the extra content. The headers map is filled only once the user agreement
 * preference is true, and it is attached only to URLs that isErgeddHost accepts. A file pick
 * travels from onShowFileChooser to onActivityResult through the valueCallback field, and request
 * code 1 links the two.
 */
package com.lorvevia.ergedd.ui.phone;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.lorvevia.ergedd.Preferences;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.router.RouterHelper;
import com.lorvevia.ergedd.ui.base.UIBaseActivity;
import com.lorvevia.ergedd.util.ChannelUtils;
import com.lorvevia.ergedd.util.DeviceUtils;
import com.lorvevia.ergedd.util.ToastUtil;
import com.lorvevia.ergedd.util.Utility;
import com.lorvevia.ergedd.view.CommonTextView;
import com.orhanobut.hawk.Hawk;

import java.io.File;
import java.net.URL;
import java.util.HashMap;

@Route(path = "/home/webView")
public class WebActivity extends UIBaseActivity {

    @Autowired(name = "url")
    public String url;

    @Autowired(name = "title")
    public String title;

    @Autowired(name = "fullScreen")
    public boolean fullScreen;

    @Autowired(name = "hideTitleBar")
    public boolean hideTitleBar;

    @Autowired(name = "hideStateBar")
    public boolean hideStateBar;

    public WebView webView;

    public ValueCallback uploadMessage;

    public ValueCallback valueCallback;

    public CommonTextView titleTextView;

    public ProgressBar progressBar;
    public String content;

    public Context context;

    /**
     * Shared by the first load and by reloads from MyWebViewClient. It must be filled before
     * loadUrl runs, otherwise the first request goes out without the keys.
     */
    public HashMap headers = new HashMap();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        context = this;
        // Has to run before url, title and the bar flags are read below, because this call fills
        // them from intent extras.
        RouterHelper.getInstance().inject(this);
        View view = findViewById(R.id.top_bar);
        view.setVisibility(hideTitleBar ? View.GONE : View.VISIBLE);
        view.setBackgroundColor(getResources().getColor(R.color.white));
        // An app-scheme link is never loaded as a page. It becomes a router navigation and the
        // activity finishes before the WebView is set up, so webView stays null; the back handlers
        // check for that.
        if (url != null && url.startsWith("hlerge://")) {
            Uri uri = Uri.parse(url);
            RouterHelper.getInstance().postcardFromUri(uri).navigation();
            mActivity.finish();
            return;
        }

        setStatusBarAndNavigation();
        ImmersionBar.with(this).hideBar(hideStateBar ? BarHide.FLAG_HIDE_BAR : BarHide.FLAG_SHOW_BAR);
        // The api and device keys are added only after the user has accepted the agreement.
        // Otherwise the map stays empty.
        if (Preferences.getInstance(WebActivity.this).getBooleanPreference("key_user_agreement")) {
            headers.put("api-key", ChannelUtils.getAppId());
            headers.put("device-key", DeviceUtils.getOrCreateDeviceId(this));
        }
        Intent intent = getIntent();
        if (intent != null) {
            content = getIntent().getStringExtra("extra_content");
            // LAUNCH_URL is a fallback, read only when the intent carries no url extra at all.
            if (!intent.hasExtra("url")) {
                url = getIntent().getStringExtra("LAUNCH_URL");
            }
        }
        ((ImageView) findViewById(R.id.title_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back arrow steps back through the page history first and closes the screen
                // only when there is no history left.
                if (null != webView && webView.canGoBack()) {
                    webView.goBack();
                } else {
                    WebActivity.this.finish();
                }
            }
        });
        webView = (WebView) findViewById(R.id.webview);
        progressBar = (ProgressBar) findViewById(R.id.pbar_network_error_loading);
        titleTextView = (CommonTextView) findViewById(R.id.title_text);
        // PARAM_TITLE is used only when no title was routed in. An empty result leaves the text
        // view for onReceivedTitle to fill.
        title = TextUtils.isEmpty(title) ? getIntent().getStringExtra("PARAM_TITLE") : title;
        if (!TextUtils.isEmpty(title)) {
            titleTextView.setText(title);
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setTextZoom(100);
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);

        class MyWebViewClient extends WebViewClient {
            /**
             * Records the URL of the page that most recently started loading, for comparison in
             * shouldOverrideUrlLoading.
             */
            private String lastPageUrl;

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                lastPageUrl = url;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (lastPageUrl != null && lastPageUrl.equals(url)) {
                    view.loadUrl(url, isErgeddHost(url) ? headers : new HashMap());
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }
        }
        webView.setWebViewClient(new MyWebViewClient());
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // An APK from an app host is installed straight away if Hawk stores a path for
                // this URL and that file still exists. Otherwise it is downloaded and a toast is
                // shown.
                if (url.endsWith(".apk") && isErgeddHost(url)) {
                    String apkPath = Hawk.get(url);
                    if (!TextUtils.isEmpty(apkPath) && new File(apkPath).exists()) {
                        Utility.installApk(WebActivity.this, apkPath);
                    } else {
                        Utility.downloadApk(WebActivity.this, url, null);
                        ToastUtil.showNonEmptyCenterToastMsg("开始下载App");
                    }
                } else {
                    // Any other download is handed to whichever app handles ACTION_VIEW for that
                    // URL.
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
                // The bar is hidden only when progress reaches exactly 100. Earlier values leave
                // it visible.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);//加载完网页进度条消失
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String receivedTitle) {
                super.onReceivedTitle(view, receivedTitle);
                // The page title is used only when the title view is still empty, so a routed or
                // PARAM_TITLE title always takes priority.
                if (TextUtils.isEmpty(titleTextView.getText().toString()) && !TextUtils.isEmpty(receivedTitle)) {
                    titleTextView.setText(receivedTitle);
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // The WebView's callback is stored so onActivityResult can answer it once the
                // picker returns.
                valueCallback = filePathCallback;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                // Request code 1 is the value onActivityResult matches to route the result back to
                // the page.
                startActivityForResult(Intent.createChooser(intent, "File Chooser"), 1);
                return true;
            }
        });
        // A non-empty url takes priority. The inline HTML in content is loaded only when there is
        // no url, and when both are empty nothing is loaded.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url, isErgeddHost(url) ? headers : new HashMap<>());
        } else {
            if (!TextUtils.isEmpty(content)) {
                webView.loadData(content, "text/html;charset=UTF-8", null);
            }
        }

    }

    // Only the app's own hosts get the api and device key headers.
    public final boolean isErgeddHost(String url) {
        try {
            URL parsedUrl = new URL(url);
            String host = parsedUrl.getHost();
            if (host.equals("ergedd.com") || host.endsWith(".ergedd.com")) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }


    @Override
    public void onBackPressed() {
        // The system back key follows the same rule as the title-bar arrow. The null check covers
        // the case where the activity finished before webView was assigned.
        if (null != webView && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 1) {
            // A cancelled pick, or a result without an intent, yields a null Uri.
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
            }
            // The file chooser callback expects an array. A cancelled pick still delivers a
            // one-element array whose single entry is null.
            if (valueCallback != null) {
                Uri[] data = new Uri[1];
                data[0] = result;
                valueCallback.onReceiveValue(data);
            }
            // Both callbacks are cleared so that each request is answered at most once.
            uploadMessage = null;
            valueCallback = null;

        }
    }

}
