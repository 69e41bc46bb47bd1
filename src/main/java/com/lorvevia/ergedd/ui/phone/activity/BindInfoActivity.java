/*
 * Shows whether the current user has a phone number and a WeChat account linked, and lets them
 * start linking either one. onCreate picks a layout by screen size and binds the views. It then
 * reads User.getCurrent() to set each row's status text and to disable rows that are already
 * linked. Tapping the WeChat row sends an auth request and sets isWecahtBind; the returned code
 * arrives as a TextEvent, which is acted on only while that flag is set, and is exchanged through
 * LoginUtils before the status is reloaded. The phone row hands off to another login screen, and a
 * visible VisibilityEvent re-reads the status.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.api.ApiErrorMessage;
import com.lorvevia.ergedd.data.User;
import com.lorvevia.ergedd.event.VisibilityEvent;
import com.lorvevia.ergedd.event.TextEvent;
import com.lorvevia.ergedd.ui.base.UIBaseActivity;
import com.lorvevia.ergedd.util.Utility;
import com.lorvevia.ergedd.util.LoginUtils;
import com.lorvevia.ergedd.util.DeviceUtils;
import com.lorvevia.ergedd.util.share.WeChatShare;
import com.lorvevia.ergedd.util.ToastUtil;
import com.lorvevia.ergedd.track.TrackParams;
import com.lorvevia.ergedd.view.CommonTextView;
import com.lorvevia.track.TrackSdk;

public class BindInfoActivity extends UIBaseActivity {

    /**
     * A null context returns silently instead of throwing.
     */
    public static void start(Context context) {
        if (null == context) {
            return;
        }
        Intent intent = new Intent(context, BindInfoActivity.class);
        context.startActivity(intent);
    }

    @BindView(R.id.bind_phone_layout)
    public RelativeLayout bindPhone;//绑定手机
    @BindView(R.id.bind_phone_status)
    public CommonTextView bindPhoneStatus;//绑定手机状态
    @BindView(R.id.bind_wechat_layout)
    public RelativeLayout bindWechat;//绑定微信
    @BindView(R.id.bind_wechat_status)
    public CommonTextView bindWechatStatus;//绑定微信状态
    @BindView(R.id.pbar_network_error_loading)
    public ProgressBar progressBar;//进度条

    /**
     * Set when a WeChat auth request is sent and cleared when phone binding starts. TextEvents are
     * treated as WeChat auth codes only while it is true.
     */
    public boolean isWecahtBind = false;

    public String TAG = "bind.info";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both layouts must contain every view ID that the view binding requires, or bind throws
        // at start-up.
        if (DeviceUtils.isLargeScreen(this)) {
            setContentView(R.layout.activity_bind_info_horizontal);
        } else {
            setContentView(R.layout.activity_bind_info);
        }
        setStatusBarAndNavigation();
        // Must follow setContentView and come before initViews, because initViews calls
        // hideLoading, which touches the bound progressBar.
        ButterKnife.bind(this);
        initViews();
        initBindStatus();
    }



    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public final void initBindStatus() {
        loadBindStatus();
    }

    public final void initViews() {
        hideLoading();
        ((ImageView) findViewById(R.id.title_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((CommonTextView) findViewById(R.id.title_text)).setText(R.string.setting_bindphone_text);
        ((ImageView) findViewById(R.id.title_right_image)).setVisibility(View.GONE);
        // A full-width layout param 50 dp tall, converted to pixels, is handed to setStatusMargin
        // from the base class.
        int statusHeight = Utility.dp2px(50);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusHeight);
        setStatusMargin(lp);
    }

    public final void updateBindState(boolean isWechatBind, boolean isPhoneBind) {
        // A linked row is disabled so it can't be tapped again; an unlinked row stays enabled.
        bindPhone.setEnabled(!isPhoneBind);
        if (isPhoneBind) {
            bindPhoneStatus.setText(R.string.bind_ok);
        } else {
            bindPhoneStatus.setText(R.string.bind_no);
        }

        bindWechat.setEnabled(!isWechatBind);
        if (isWechatBind) {
            bindWechatStatus.setText(R.string.bind_ok);
        } else {
            bindWechatStatus.setText(R.string.bind_no);
        }
    }

    public final void loadBindStatus() {
        // With no current user, both flags stay false, so both rows show as unlinked and stay
        // tappable.
        boolean isWechatBind = false;
        boolean isPhoneBind = false;
        User user = User.getCurrent();
        if (user != null) {
            isWechatBind = user.wechat_bind;
            isPhoneBind = user.mobile_bind;
        }

        updateBindState(isWechatBind, isPhoneBind);
    }

    public final void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        ((View) progressBar.getParent()).setVisibility(View.VISIBLE);
    }

    public final void hideLoading() {
        progressBar.setVisibility(View.GONE);
        ((View) progressBar.getParent()).setVisibility(View.GONE);
    }

    public final void bindWechatWithCode(String code) {
        LoginUtils.loginWeixinToken(code, new LoginUtils.ApiCallback() {
            @Override
            public void onFailure(ApiErrorMessage message) {
                hideLoading();
                // Prefers the server's message and falls back to the local failure string only
                // when the message object is null.
                ToastUtil.showNonEmptyCenterToast(message != null ? message.getMessage() : getString(R.string.bind_fail_wechat));
            }

            @Override
            public void onSuccess(Object t) {
                hideLoading();
                ToastUtil.showNonEmptyCenterToast("绑定成功");
                // Re-reads the flags from User.getCurrent() so the rows reflect the stored user
                // after the bind.
                loadBindStatus();
            }
        });
    }

    public final void startWechatLogin() {
        // Checked first, so no auth request is sent while offline.
        if (Utility.isNetworkUnavailable(mActivity)) {
            ToastUtil.showNonEmptyCenterToastMsg(getString(R.string.message_network_error));
            return;
        }
        //调起微信登录
        WeChatShare share = WeChatShare.create(mActivity);
        if (share.isWxInstalled()) {
            // Set before the request goes out, so the code event that comes back is accepted by
            // onEventMainThread.
            isWecahtBind = true;
            share.sendAuthRequest();
        } else {
            //未安装微信
            TrackSdk.onEvent("login", "login_click", "fail", "未安装微信", TrackParams.INSTANCE.getLocationName());
            ToastUtil.showCenterToastRes(R.string.weixin_bind_not_installed);
        }
    }

    @OnClick(R.id.bind_phone_layout)
    public void bindPhone() {
        // Drops quick repeated taps, in addition to the debouncing listener installed by the view
        // binding.
        if (Utility.isFastClick()) {
            return;
        }
        //绑定手机号
        isWecahtBind = false;
        TrackParams.INSTANCE.setLocationName("setup_bindphone");

        // A successful pre-login opens ELoginActivity; a failed one falls back to
        // PhoneNumberVerifyActivity. Both receive the same argument 1.
        LoginUtils.checkPreLogin(new LoginUtils.LoginCallback() {
            @Override
            public void onFailed(String msg) {
                Log.e(TAG, "启动授权页再预登录-预登录失败 msg" + msg);
                PhoneNumberVerifyActivity.start(mActivity, 1);
            }

            @Override
            public void onSuccess() {
                Log.d(TAG, "启动授权页再预登录-预登录成功");
                ELoginActivity.startLogin(mActivity, 1);
            }
        });

    }

    @OnClick(R.id.bind_wechat_layout)
    public void bindWechat() {
        if (Utility.isFastClick()) {
            return;
        }
        //绑定微信
        TrackParams.INSTANCE.setLocationName("setup_bindweixin");
        startWechatLogin();
    }

    /**
     * While offline, the event is dropped with a toast and the flag stays set, so a later code can
     * still be accepted.
     */
    public void onEventMainThread(TextEvent event) {
        if (isWecahtBind) {
            if (Utility.isNetworkUnavailable(mActivity)) {
                ToastUtil.showCenterToastResOnce(R.string.message_network_error);
                return;
            }
            showLoading();
            String code = event.getText();
            bindWechatWithCode(code);
        }
    }

    /**
     * Only events with visible true trigger a reload, for example when this screen shows again
     * after the phone was linked elsewhere.
     */
    public void onEventMainThread(VisibilityEvent event) {
        if (event.visible) {
            loadBindStatus();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        // Both save overloads write the same key, so the flag survives whichever path the system
        // uses.
        outState.putBoolean("isWecahtBind", isWecahtBind);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onRestoreInstanceState(savedInstanceState, persistentState);
        // Reads savedInstanceState without a null check, so it relies on a non-null bundle being
        // passed in.
        isWecahtBind = savedInstanceState.getBoolean("isWecahtBind");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isWecahtBind", isWecahtBind);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        isWecahtBind = savedInstanceState.getBoolean("isWecahtBind");
    }
}
