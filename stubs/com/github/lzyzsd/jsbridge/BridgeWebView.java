// Stand-in for JsBridge (not served by any registry), a small working replacement. Native and page
// talk through a JavaScript interface ("JsBridgeNative"): the page-side script installed after
// each page load defines window.WebViewJavascriptBridge (init, registerHandler, callHandler, send)
// and fires "WebViewJavascriptBridgeReady". A page message {handlerName, data, callbackId} runs the
// registered BridgeHandler (or the default one) on the main thread and its reply goes back to the
// page's callback; callHandler/send post {handlerName, data, callbackId} to the page and the
// page's {responseId, responseData} reaches the CallBackFunction. Messages sent before the page
// has loaded wait until it has.
package com.github.lzyzsd.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Outgoing messages queue in pendingMessages from construction, and again from each loadUrl, until
 * onPageLoaded injects the page script and flushes them in order. Replies are matched to
 * CallBackFunctions by callback id, and each entry is removed when its response arrives.
 */
public class BridgeWebView extends WebView {

    private static final String NATIVE_NAME = "JsBridgeNative";
    private static final String PAGE_SCRIPT =
            "(function(){if(window.WebViewJavascriptBridge){return;}"
            + "var handlers={},callbacks={},seq=0,defaultHandler=null;"
            + "function post(m,cb){if(cb){var id='js_'+(++seq)+'_'+Date.now();callbacks[id]=cb;m.callbackId=id;}"
            + NATIVE_NAME + ".send(JSON.stringify(m));}"
            + "window.WebViewJavascriptBridge={"
            + "init:function(h){defaultHandler=h;},"
            + "registerHandler:function(n,h){handlers[n]=h;},"
            + "callHandler:function(n,d,cb){post({handlerName:n,data:d},cb);},"
            + "send:function(d,cb){post({data:d},cb);},"
            + "_handleMessageFromNative:function(json){var m=JSON.parse(json);"
            + "if(m.responseId){var c=callbacks[m.responseId];delete callbacks[m.responseId];if(c){c(m.responseData);}return;}"
            + "var reply=m.callbackId?function(r){post({responseId:m.callbackId,responseData:r});}:function(){};"
            + "var h=m.handlerName?handlers[m.handlerName]:defaultHandler;if(h){h(m.data,reply);}}};"
            + "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');"
            + "e.bridge=window.WebViewJavascriptBridge;document.dispatchEvent(e);})();";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final Map<String, CallBackFunction> responseCallbacks = new HashMap<>();
    private BridgeHandler defaultHandler = new DefaultHandler();
    private List<String> pendingMessages = new ArrayList<>();
    private long nextCallbackId;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new NativeSide(), NATIVE_NAME);
        setWebViewClient(generateBridgeWebViewClient());
    }

    protected BridgeWebViewClient generateBridgeWebViewClient() {
        return new BridgeWebViewClient(this);
    }

    public void setDefaultHandler(BridgeHandler handler) {
        defaultHandler = handler;
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handler != null) {
            handlers.put(handlerName, handler);
        }
    }

    public void callHandler(String handlerName, String data, CallBackFunction callBack) {
        JSONObject message = new JSONObject();
        try {
            if (handlerName != null) {
                message.put("handlerName", handlerName);
            }
            message.put("data", data);
            if (callBack != null) {
                String callbackId = "java_" + (++nextCallbackId) + "_" + System.currentTimeMillis();
                responseCallbacks.put(callbackId, callBack);
                message.put("callbackId", callbackId);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        dispatchToPage(message.toString());
    }

    public void send(String data) {
        send(data, null);
    }

    public void send(String data, CallBackFunction callBack) {
        callHandler(null, data, callBack);
    }

    /** Called by BridgeWebViewClient when a page has loaded. */
    void onPageLoaded() {
        // The script is injected inline after every finished load, whereas the library loads
        // WebViewJavascriptBridge.js from its assets.
        evaluateJavascript(PAGE_SCRIPT, null);
        List<String> queued = pendingMessages;
        pendingMessages = null;
        if (queued != null) {
            for (String message : queued) {
                dispatchToPage(message);
            }
        }
    }

    @Override
    public void loadUrl(String url) {
        pendingMessages = pendingMessages != null ? pendingMessages : new ArrayList<>();
        super.loadUrl(url);
    }

    private void dispatchToPage(String json) {
        if (pendingMessages != null) {
            pendingMessages.add(json);
            return;
        }
        evaluateJavascript("WebViewJavascriptBridge._handleMessageFromNative(" + JSONObject.quote(json) + ");", null);
    }

    private void onMessageFromPage(String json) {
        JSONObject message;
        try {
            message = new JSONObject(json);
        } catch (JSONException e) {
            return;
        }
        String responseId = text(message, "responseId");
        if (responseId != null) {
            CallBackFunction callback = responseCallbacks.remove(responseId);
            if (callback != null) {
                callback.onCallBack(text(message, "responseData"));
            }
            return;
        }
        String callbackId = text(message, "callbackId");
        CallBackFunction reply = data -> {
            if (callbackId == null) {
                return;
            }
            JSONObject response = new JSONObject();
            try {
                response.put("responseId", callbackId);
                response.put("responseData", data);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            dispatchToPage(response.toString());
        };
        String handlerName = text(message, "handlerName");
        BridgeHandler handler = handlerName != null ? handlers.get(handlerName) : defaultHandler;
        if (handler != null) {
            handler.handler(text(message, "data"), reply);
        }
    }

    private static String text(JSONObject message, String key) {
        return message.isNull(key) ? null : message.optString(key);
    }

    private class NativeSide {
        @JavascriptInterface
        public void send(String json) {
            mainHandler.post(() -> onMessageFromPage(json));
        }
    }
}
