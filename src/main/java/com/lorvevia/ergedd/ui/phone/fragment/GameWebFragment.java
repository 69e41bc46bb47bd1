/*
 * Hosts a web game. In onCreate the router injects the URL and game data from the arguments.
 * bindViews either hands URLs with the app's own scheme to the router, or builds a GameWebView and
 * a corner exit button; initData then loads the page with a channel query added. The web view
 * reports back through the WebViewListener methods, and getGameInitData supplies device and game
 * info as JSON. The back key and the exit button both end in handleBack, whose dialog finishes the
 * activity. onDestroyView dismisses that dialog, stops the play timer, and detaches and destroys
 * the web view.
 */
package com.lorvevia.ergedd.ui.phone.fragment;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.lorvevia.ergedd.AppContext;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.router.RouterHelper;
import com.lorvevia.ergedd.ui.base.UIBaseFragment;
import com.lorvevia.ergedd.ui.phone.player.StudyTimer;
import com.lorvevia.ergedd.util.ChannelUtils;
import com.lorvevia.ergedd.util.DeviceUtils;
import com.lorvevia.ergedd.util.DisplayUtils;
import com.lorvevia.ergedd.util.Utility;
import com.lorvevia.ergedd.view.GameWebView;
import com.lorvevia.ergedd.view.dialog.GameExitDialog;

import org.json.JSONObject;

@Route(path = "/home/gameWebView")
public class GameWebFragment extends UIBaseFragment implements GameWebView.WebViewListener  {

    /**
     * Called from onPageLoaded when the web view reports that its page has loaded.
     */
    public interface GameLoadedListener {
        void onGameLoaded();
    }

    @Autowired
    String url;

    @Autowired
    String title;

    @Autowired(name = "id")
    String gameId;

    @Autowired
    String data;

    @Autowired(name = "name")
    String gameName;

    private GameWebView webView;

    private GameExitDialog exitDialog;
    private GameLoadedListener gameLoadedListener;
    /**
     * Tag set on each exit dialog that handleBack creates.
     */
    private String defaultPage = "game.page";

    private final StudyTimer durationTracker = new StudyTimer();

    /**
     * Back first steps through the web page's own history. Only when there is no history does it
     * show the exit dialog. Other keys return false so the caller handles them.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        }

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return handleBack();
        }

        return false;
    }

    private String appendChannelId(String url) {
        String builtUrl = url;
        // Only URLs ending exactly in "/index.html" get the channel query. For example,
        // ".../game/index.html" becomes ".../game/index.html?td_channelid=cherry_" plus the
        // channel. A URL that already carries a query is left unchanged.
        if (url.endsWith("/index.html")) {
            builtUrl = url + "?td_channelid=cherry_" + ChannelUtils.getChannel();
        }

        return builtUrl;
    }

    private void reportPlayTime(long duration) {
        if (TextUtils.isEmpty(gameId)) {
            return;
        }
    }

    public void setOnGameLoadedListener(GameLoadedListener listener) {
        this.gameLoadedListener = listener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_game_webview_layout;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection runs here so url and the other fields are set before bindViews reads them.
        RouterHelper.getInstance().inject(this);
    }

    @Override
    public void initData() {
        webView.setDefaultHandler(new DefaultHandler());

        webView.injectJs();
        webView.loadUrl(appendChannelId(url));
    }

    @Override
    public void bindViews(final View contentView) {
        if (TextUtils.isEmpty(url)) {
            hostActivity.finish();
            return;
        }
        // URLs in the app's own scheme are opened through the router as a route, and this activity
        // closes without building a web view.
        if (url.startsWith("hlerge://")) {
            Uri uri = Uri.parse(url);
            RouterHelper.getInstance()
                    .postcardFromUri(uri)
                    .navigation();
            hostActivity.finish();
            return;
        }

        //set screen always bright
        hostActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        ConstraintLayout container = contentView.findViewById(R.id.webview_container);
        try {
            container.removeAllViews();
        } catch (Exception ignored) {
        }
        // Created on the application context; setContext below then gives it the activity, and
        // onDestroyView sets that back to null.
        webView = new GameWebView(AppContext.getApplication());
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(webView);

        ImageView exitBtn = new ImageView(hostActivity);
        exitBtn.setImageResource(R.drawable.game_web_view_page_delete);
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        // Pins the exit button to the container's top-right corner, 16 dp from each edge.
        layoutParams.topToTop = R.id.webview_container;
        layoutParams.rightToRight = R.id.webview_container;
        layoutParams.topMargin = DisplayUtils.dpToPx(16.0F);
        layoutParams.rightMargin = DisplayUtils.dpToPx(16.0F);
        container.addView(exitBtn, layoutParams);

        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });
        
        webView.setContext(hostActivity);
        webView.setWebViewListener(this);
    }

    @Override
    public void onDestroyView() {
        // The listener is cleared before dismissing so the dialog cannot finish the activity once
        // the view is gone.
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.setListener(null);
            exitDialog.dismiss();
        }
        
        try {
            // Only a running timer is paused and reported before the reset.
            if (durationTracker.isRunning()) {
                durationTracker.pause();
                reportPlayTime(durationTracker.getElapsedTime());
            }
            durationTracker.reset();
        } catch (Exception ignore) {
        }

        if (webView != null) {
            // Teardown runs in order: drop the activity context, detach from the parent, stop
            // loading, turn off JavaScript, clear history and content, and destroy last.
            webView.setContext(null);
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup)parent).removeView(webView);
            }
            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.getSettings().setTextZoom(100);
            webView.clearHistory();
            webView.clearView();
            webView.removeAllViews();
            try {
                webView.destroy();
            } catch (Throwable ignored) {
            }
        }

        super.onDestroyView();
    }

    /**
     * After the exit dialog closes, the system bars are hidden again.
     */
    private final DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            ImmersionBar.with(hostActivity)
                    .hideBar(BarHide.FLAG_HIDE_BAR)
                    .init();
        }
    };

    @Override
    public boolean handleBack() {
        // Returns false when there is no usable activity, so the back press is left unhandled.
        if (hostActivity == null || hostActivity.isFinishing()) {
            return false;
        }
        
        // Each call builds a new dialog; the field keeps the latest one for onDestroyView.
        exitDialog = new GameExitDialog(hostActivity);
        exitDialog.setListener(new GameExitDialog.ExitCallback() {
            @Override
            public void onLeftClick() {
                if (webView != null) {
                    // The finish is posted 100 ms later through the web view's queue.
                    webView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hostActivity.finish();
                        }
                    }, 100);
                } else {
                    hostActivity.finish();
                }
            }
        });
        
        exitDialog.setTag(defaultPage);
        exitDialog.setOnDismissListener(dismissListener);
        exitDialog.show();
        
        // Returning true marks the back press as consumed.
        return true;
    }

    @Override
    public void onPageLoaded() {
        if (gameLoadedListener != null) {
            gameLoadedListener.onGameLoaded();
        }
    }

    @Override
    public JSONObject getGameInitData() {
        // Keys already added survive a failure. For example, if data is not valid JSON, the object
        // is returned without "data" but with all earlier keys.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("modelType", DeviceUtils.getModel());
            jsonObject.put("modelBrand", DeviceUtils.getBrand());
            jsonObject.put("userID", DeviceUtils.getOrCreateDeviceId(AppContext.getApplication()));
            jsonObject.put("osName", "Android");
            jsonObject.put("gameId", Utility.parseId(gameId));
            jsonObject.put("channel", ChannelUtils.getChannel());
            jsonObject.put("app_version", DeviceUtils.getVersionName());
            if (!TextUtils.isEmpty(data)) {
                jsonObject.put("data", new JSONObject(data));
            }
        } catch (Exception ignored) {
        }
        
        return jsonObject;
    }

    @Override
    public void onPause() {
        super.onPause();
        durationTracker.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        durationTracker.start();
    }

    @Override
    public void onSubmitScore(String arguments) {

    }

    @Override
    public void onNextLevel() {

    }

    @Override
    public void onPlayComplete() {

    }
}
