/*
 * Receives WeChat pay results and forwards them to PayListenerUtils. onCreate builds an IWXAPI for
 * PayConfig.weixinAppId and passes the launching intent, and onNewIntent repeats that for later
 * intents; the SDK then calls onResp. Every response clears AppConfig.loginRequired, reports
 * success, cancel or error, and finishes the activity. onReq does nothing.
 */
package com.lorvevia.hula.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lorvevia.ergedd.PayConfig;
import com.lorvevia.ergedd.common.AppConfig;
import com.lorvevia.ergedd.event.LoginSuccessEvent;
import com.lorvevia.ergedd.pay.PayListenerUtils;
import com.lorvevia.hula.R;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    public IWXAPI wxAPI;
    public String payTag = "wechat_pay";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxAPI = WXAPIFactory.createWXAPI(this, PayConfig.weixinAppId, false);
        // An exception while handling the launching intent is printed and swallowed, so onCreate
        // still returns normally.
        try {
            Intent intent = getIntent();
            wxAPI.handleIntent(intent, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        wxAPI.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        AppConfig.loginRequired = false;
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                //充值成功
                if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
                    EventBus.getDefault().post(new LoginSuccessEvent());
                    PayListenerUtils.getInstance().addSuccess("1");
                }
                break;
            // The default case sits before ERR_USER_CANCEL, but switch matching does not depend on
            // order, so a cancel still reaches addCancel. Every other error code is reported with
            // the pay_cancel string.
            default:
                //充值失败提示
                PayListenerUtils.getInstance().addError(getString(R.string.pay_cancel));
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                //充值取消提示
                PayListenerUtils.getInstance().addCancel();
                break;
        }
        finish();
    }
}
