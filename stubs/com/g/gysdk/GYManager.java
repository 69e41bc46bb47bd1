// Stand-in for the GY one-click login SDK (not served by any registry). No carrier is asked:
// pre-login succeeds with a masked number that stays valid for two minutes; eAccountLogin shows
// that number in the given views and, when the login button is tapped with the privacy box
// ticked, hands the callback a gyuid and a fresh token, so the app's login goes on to its server.
// Results arrive on the main thread.
package com.g.gysdk;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class GYManager {

    private static final GYManager INSTANCE = new GYManager();
    private static final long PRE_LOGIN_VALID_MILLIS = 120_000L;
    private static final long TOKEN_VALID_MILLIS = 600_000L;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String gyuid = UUID.randomUUID().toString().replace("-", "");
    private GyPreloginResult preLoginResult;

    public static GYManager getInstance() {
        return INSTANCE;
    }

    public synchronized boolean isPreLoginResultValid() {
        return preLoginResult != null && SystemClock.elapsedRealtime() < preLoginResult.validUntil;
    }

    public synchronized GyPreloginResult getPreLoginResult() {
        return preLoginResult;
    }

    public void ePreLogin(int timeoutMillis, GyCallBack callBack) {
        mainHandler.post(() -> {
            synchronized (this) {
                preLoginResult = new GyPreloginResult("138****0000",
                        SystemClock.elapsedRealtime() + PRE_LOGIN_VALID_MILLIS);
            }
            callBack.onSuccess(new GYResponse(true, gyuid, "{\"errorCode\":0}"));
        });
    }

    public void eAccountLogin(EloginActivityParam param, int timeoutMillis, GyCallBack callBack) {
        mainHandler.post(() -> {
            GyPreloginResult result = getPreLoginResult();
            if (result == null || !isPreLoginResultValid()) {
                callBack.onFailed(new GYResponse(false, gyuid,
                        "{\"errorCode\":-20200,\"msg\":\"pre-login result missing or expired\"}"));
                return;
            }
            if (param.numberTextview != null) {
                param.numberTextview.setText(result.maskedNumber);
            }
            if (param.loginButton == null) {
                if (param.uiErrorListener != null) {
                    param.uiErrorListener.onError("login button missing");
                }
                return;
            }
            param.loginButton.setOnClickListener((View v) -> {
                if (param.loginOnClickListener != null) {
                    param.loginOnClickListener.onClick(v);
                }
                if (param.privacyCheckbox != null && !param.privacyCheckbox.isChecked()) {
                    return;
                }
                mainHandler.post(() -> callBack.onSuccess(new GYResponse(true, gyuid, tokenMessage())));
            });
        });
    }

    private static String tokenMessage() {
        try {
            JSONObject data = new JSONObject();
            data.put("token", UUID.randomUUID().toString().replace("-", ""));
            data.put("expiredTime", System.currentTimeMillis() + TOKEN_VALID_MILLIS);
            return new JSONObject().put("data", data).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
