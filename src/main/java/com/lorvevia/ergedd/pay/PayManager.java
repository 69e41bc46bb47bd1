/*
 * Starts a WeChat or Alipay payment from an order bean and reports the outcome through
 * PayListenerUtils. init must run first to create and register the WeChat API object. pay then
 * dispatches on pay_type to one of four paths: a WeChat one-off request, a WeChat contract
 * request, an Alipay deep link for long-term payment, or an Alipay SDK call on a background
 * thread. Only the Alipay SDK path reports success or cancel from this class; the other paths
 * report only errors raised before the hand-off. The disposable from the Alipay SDK call is kept
 * so payCancel can drop its pending result.
 */
package com.lorvevia.ergedd.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.PayConfig;
import com.lorvevia.ergedd.common.AppConfig;
import com.lorvevia.ergedd.data.pay.OrderInfoNewBean;
import com.lorvevia.ergedd.util.DeviceUtils;
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessWebview;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class PayManager {
    private static String TAG = "PayManager";

    /**
     * ali支付成功返回数据
     */
    private static final String ALIPAY_SUCCESS = "9000";
    /**
     * Alipay resultStatus that is treated as a user cancel; any status other than this and
     * ALIPAY_SUCCESS is reported as an error.
     */
    private static final String ALIPAY_CANCEL = "6001";
    /**
     * Compared against the bean's pay_type in pay, and also passed as payType to onPaySuccess when
     * Alipay succeeds.
     */
    public static final String ALI_PAY = "2";
    public static final String WECHAT_PAY = "1";
    /**
     * Null until init runs; while null, both WeChat paths report the no_init error and
     * isWXAppInstalled returns false.
     */
    private IWXAPI wxapi;

    private PayManager() {
    }

    public static PayManager getInstance() {
        return Holder.instance;
    }

    /**
     * Set in onSubscribe of the Alipay SDK call, so it holds only the most recent call.
     */
    private Disposable disposable;

    public void init(Activity context) {
        // Built from the application context rather than the activity passed in.
        wxapi = WXAPIFactory.createWXAPI(context.getApplicationContext(), PayConfig.weixinAppId, false);
        wxapi.registerApp(PayConfig.weixinAppId);
    }

    /**
     * 去微信支付
     *
     * @param newBean
     */
    private void toWXPay(Context context, OrderInfoNewBean newBean) {
        // Checks run in order (not initialised, no bean, WeChat missing), and each one reports a
        // single error and returns before any request is sent.
        if (wxapi == null) {
            PayListenerUtils.getInstance().addError(context.getString(R.string.no_init));
            return;
        }

        if (newBean == null) {
            PayListenerUtils.getInstance().addError(context.getString(R.string.order_id_empty));
            return;
        }
        if (!isWXAppInstalled()) {
            PayListenerUtils.getInstance().addError(context.getString(R.string.no_install_wechat));
            return;
        }
        // wechat_pay_param is not null-checked here; pay only reaches this method when it is
        // non-null.
        OrderInfoNewBean.OrderInfoNew wechatPayParam = newBean.wechat_pay_param;
        PayReq req = new PayReq();
        req.appId = wechatPayParam.appid;
        req.partnerId = wechatPayParam.partnerid;
        req.prepayId = wechatPayParam.prepayid;
        req.packageValue = wechatPayParam.package_name;
        req.nonceStr = wechatPayParam.noncestr;
        req.timeStamp = wechatPayParam.timestamp;
        req.sign = wechatPayParam.sign;
        // The result of the WeChat payment does not come back through this class; only the setup
        // errors above are reported here.
        wxapi.sendReq(req);
    }

    public boolean isWXAppInstalled() {
        return wxapi != null && wxapi.isWXAppInstalled();
    }

    /**
     * 去微信订阅支付
     *
     * @param preEntrustWebId
     */
    private void toWXContractPay(Context context, String preEntrustWebId) {

        if (wxapi == null) {
            PayListenerUtils.getInstance().addError(context.getString(R.string.no_init));
            return;
        }
        // Only null is rejected here; pay already skips empty strings before calling.
        if (preEntrustWebId == null) {
            PayListenerUtils.getInstance().addError(context.getString(R.string.order_id_empty));
            return;
        }
        if (!isWXAppInstalled()) {
            PayListenerUtils.getInstance().addError(context.getString(R.string.no_install_wechat));
            return;
        }


        WXOpenBusinessWebview.Req req = new WXOpenBusinessWebview.Req();
        req.businessType = 12;
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("pre_entrustweb_id", preEntrustWebId);
        req.queryInfo = hashMap;
        wxapi.sendReq(req);
    }


    /**
     * 支付宝支付
     *
     * @param newBean
     * @param isLongTime 是否为长期支付
     */
    private void toAliPay(Activity activity, OrderInfoNewBean newBean, boolean isLongTime) {
        // newBean is used without a null check; pay returns early for a null bean.
        String orderInfo = newBean.ali_pay_param;   // 订单信息
        if (TextUtils.isEmpty(orderInfo)) {
            PayListenerUtils.getInstance().addError(activity.getString(R.string.order_id_empty));
            return;
        }
        // Long-term payments treat ali_pay_param as a URI and open it in the Alipay app; otherwise
        // it is an order string handed to the Alipay SDK.
        if (isLongTime) {
            if (!DeviceUtils.isPackageInstalled("com.eg.android.AlipayGphone")) {
                PayListenerUtils.getInstance().addError(activity.getString(R.string.no_install_alipay));
                return;
            }
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(orderInfo));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            } catch (Exception e) {
                PayListenerUtils.getInstance().addError(activity.getString(R.string.pay_failed));
            }
        } else {
            // payV2 runs on a new thread and its result is observed on the main thread, so
            // listeners are called on the UI thread.
            Observable.create(new ObservableOnSubscribe<Map<String, String>>() {
                @Override
                public void subscribe(ObservableEmitter<Map<String, String>> emitter) throws Exception {
                    PayTask aliPay = new PayTask(activity);
                    Map<String, String> result = aliPay.payV2(orderInfo, true);
                    emitter.onNext(result);
                    emitter.onComplete();
                }
            }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Map<String, String>>() {
                @Override
                public void onSubscribe(Disposable d) {
                    disposable = d;
                }

                @Override
                public void onNext(Map<String, String> result) {
                    // loginRequired is cleared on both the result and error paths once the Alipay
                    // SDK returns.
                    AppConfig.loginRequired = false;
                    PayResult payResult = new PayResult(result);
                    payResult.getResult();
                    // Only resultStatus decides the outcome: "9000" means success, "6001" means
                    // cancel, and anything else, including null, means pay_failed.
                    String resultStatus = payResult.getResultStatus();
                    if (TextUtils.equals(resultStatus, ALIPAY_SUCCESS)) {
                        PayListenerUtils.getInstance().addSuccess(ALI_PAY);
                    } else if (TextUtils.equals(resultStatus, ALIPAY_CANCEL)) {
                        PayListenerUtils.getInstance().addCancel();
                    } else {
                        PayListenerUtils.getInstance().addError(activity.getString(R.string.pay_failed));
                    }
                }

                @Override
                public void onError(Throwable e) {
                    AppConfig.loginRequired = false;
                    PayListenerUtils.getInstance().addError(activity.getString(R.string.pay_failed));
                }

                @Override
                public void onComplete() {

                }
            });
        }
    }

    public void pay(Activity activity, OrderInfoNewBean newBean) {
        // An order with no id is dropped silently, and no listener hears about it.
        if (newBean == null || TextUtils.isEmpty(newBean.no)) {
            return;
        }
        String pay_type = newBean.pay_type;
        // pay_type must be non-null, because a switch on a null String throws
        // NullPointerException; values other than "1" and "2" do nothing.
        switch (pay_type) {
            case WECHAT_PAY:   //微信支付
                AppConfig.loginRequired = true;
                if (newBean.wechat_pay_param != null) {
                    toWXPay(activity, newBean);
                } else if (!TextUtils.isEmpty(newBean.wechat_contract_pay_param)) {
                    toWXContractPay(activity, newBean.wechat_contract_pay_param);
                }
                break;
            case ALI_PAY:   //支付宝支付
                toAliPay(activity, newBean, newBean.is_long_time);
                break;
        }
    }

    public void payCancel() {
        // Disposing stops the observer from receiving the pending Alipay result, so no listener is
        // notified for that call.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        disposable = null;
    }

    /**
     * The instance is created when Holder is first touched, which happens on the first getInstance
     * call.
     */
    public static final class Holder {
        private static PayManager instance = new PayManager();

        private Holder() {
        }
    }
}
