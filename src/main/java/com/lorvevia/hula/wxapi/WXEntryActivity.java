/*
 * Receives the WeChat SDK's callbacks for this app and turns them into in-app actions. onCreate
 * builds an IWXAPI for PayConfig.weixinAppId and hands it the launching intent. onNewIntent does
 * the same for later intents, and the SDK then calls onReq or onResp. A request that shows a
 * message opens a route through UrlRouter, and any other request posts LoginSuccessEvent. A
 * response records a login cancel, publishes a login code or toasts a share. Both callbacks end
 * with finish(), so each activity instance serves one callback.
 */
package com.lorvevia.hula.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.StringRes;

import com.lorvevia.ergedd.PayConfig;
import com.lorvevia.ergedd.event.LoginSuccessEvent;
import com.lorvevia.ergedd.event.TextEvent;
import com.lorvevia.ergedd.router.UrlRouter;
import com.lorvevia.ergedd.track.TrackParams;
import com.lorvevia.ergedd.util.ToastUtil;
import com.lorvevia.hula.R;
import com.lorvevia.track.TrackSdk;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI wxAPI;
    /**
     * Compared against resp.getType() in onResp: type 1 is handled as a login response and type 2
     * as a share response.
     */
    private static final int RETURN_MSG_TYPE_LOGIN = 1; //登录
    private static final int RETURN_MSG_TYPE_SHARE = 2; //分享
    /**
     * Static, so the last login code outlives this short-lived activity instance.
     */
    private static String loginCode;
    private String loginTag = "wechat_login";

    private void showToast(@StringRes int resId) {
        ToastUtil.showCenterToastRes(resId);
    }

    private void showToast(String msg) {
        ToastUtil.showCenterToast(msg);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxAPI = WXAPIFactory.createWXAPI(this, PayConfig.weixinAppId, false);
        wxAPI.handleIntent(getIntent(), this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() returning the newest intent instead of the one that first
        // started the activity.
        setIntent(intent);
        wxAPI.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        if (baseReq.getType() == ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX) {
            //微信推送内容
            String hkUrl = ((WXAppExtendObject) ((ShowMessageFromWX.Req) baseReq).message.mediaObject).extInfo;
            // The cast chain assumes the request carries a WXAppExtendObject. An extInfo of
            // "wechat", null or empty opens the splash route, and any other value is opened as a
            // URL.
            if ("wechat".equals(hkUrl)) {
                UrlRouter.openUrl("demoapp://app.example/home/splash");
            } else if (!TextUtils.isEmpty(hkUrl)) {
                UrlRouter.openUrl(hkUrl);
            } else {
                UrlRouter.openUrl("demoapp://app.example/home/splash");
            }
        } else {
            EventBus.getDefault().post(new LoginSuccessEvent());
        }
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                if (resp.getType() == RETURN_MSG_TYPE_LOGIN) {
                    //登录取消
                    TrackSdk.onEvent("login", "login_click", "cancel", null, TrackParams.instance.getLocationName());
                }
                break;
            case BaseResp.ErrCode.ERR_OK:
                switch (resp.getType()) {
                    case RETURN_MSG_TYPE_LOGIN:
                        //登录回调
                        if (resp instanceof SendAuth.Resp) {
                            SendAuth.Resp authResp = (SendAuth.Resp) resp;
                            loginCode = authResp.code;
                            EventBus.getDefault().post(new TextEvent(loginCode));
                            Log.e("####", "post WXLoginEvent");
                        }
                        break;
                    case RETURN_MSG_TYPE_SHARE:
                        //分享回调
                        showToast(R.string.msg_share_success);
                        break;
                }
                break;
            default:
                if (resp.getType() == RETURN_MSG_TYPE_LOGIN) {
                    //微信登录失败
                }
                break;
        }
        finish();
    }
}
