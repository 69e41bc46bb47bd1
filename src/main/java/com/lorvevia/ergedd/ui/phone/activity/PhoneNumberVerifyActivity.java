/*
 * Runs the phone-number screen that both logs a user in and binds a phone or WeChat account,
 * depending on the loginStatus extra (0 logs in, any other value binds). Sending an SMS code or
 * starting WeChat auth both require the agreement checkbox. If it is unticked, agreementDialog is
 * shown, and wechatClicked tells its confirm callback which path to resume. A successful SMS
 * request opens VerifyCodeActivity. The WeChat auth code comes back as a TextEvent and is sent to
 * loginOrBind, and a visible VisibilityEvent closes the screen. onGlobalLayout keeps the content
 * above the soft keyboard for as long as the listener registered in initViews is attached.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.blankj.utilcode.util.KeyboardUtils;
import com.lorvevia.ergedd.Preferences;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.api.ApiErrorMessage;
import com.lorvevia.ergedd.AppContext;
import com.lorvevia.ergedd.common.AppConfig;
import com.lorvevia.ergedd.data.PrivacyContentBean;
import com.lorvevia.ergedd.data.User;
import com.lorvevia.ergedd.event.CheckFreeVipEvent;
import com.lorvevia.ergedd.event.TextEvent;
import com.lorvevia.ergedd.event.VisibilityEvent;
import com.lorvevia.ergedd.track.TrackParams;
import com.lorvevia.ergedd.ui.base.UIBaseActivity;
import com.lorvevia.ergedd.util.DeviceUtils;
import com.lorvevia.ergedd.util.LoginUtils;
import com.lorvevia.ergedd.util.SpannableUtils;
import com.lorvevia.ergedd.util.ToastUtil;
import com.lorvevia.ergedd.util.Utility;
import com.lorvevia.ergedd.util.share.WeChatShare;
import com.lorvevia.ergedd.view.CommonEditText;
import com.lorvevia.ergedd.view.CommonTextView;
import com.lorvevia.ergedd.view.dialog.ELoginDialog;
import com.lorvevia.ergedd.view.freevip.FreeVipManager;
import com.lorvevia.ergedd.view.login.PhoneNumberWatcher;
import com.lorvevia.track.TrackSdk;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnGlobalLayoutListener so that onGlobalLayout runs after each layout pass of the
 * decor view, from initViews until onDestroy removes it.
 */
public class PhoneNumberVerifyActivity extends UIBaseActivity implements ViewTreeObserver.OnGlobalLayoutListener {

    private final String verifyTag = "phone.number.verify";
    /**
     * 登录状态
     */
    private int loginStatus = 0;
    /**
     * When nonzero, a successful login finishes this screen and posts CheckFreeVipEvent with this
     * code instead of running FreeVipManager here; it is also passed on to VerifyCodeActivity.
     */
    private int freeVipCode = 0;
    /**
     * Passed through unchanged to VerifyCodeActivity and to FreeVipManager.checkAndShow.
     */
    private boolean showFreeMsg;

    /**
     * The view fields below are assigned by ButterKnife.bind in onCreate, so nothing may touch
     * them before that call.
     */
    @BindView(R.id.et_phone_number)
    CommonEditText etPhoneNumber;
    @BindView(R.id.elogin_verify_code_button)
    CommonTextView verifyCodeButton;
    @BindView(R.id.wecaht_login)
    ImageView wechatLogin;
    @BindView(R.id.phone_number_agreement_toggle)
    CheckBox appCompatToggleButton;
    @BindView(R.id.phone_number_agreement)
    CommonTextView tvAgreement;
    @BindView(R.id.pbar_network_error_loading)
    ProgressBar progressBar;
    @BindView(R.id.iv_edittext_close_layout)
    LinearLayout clearLayout;

    @BindView(R.id.tv_login_warn)
    CommonTextView loginWarn;

    @BindView(R.id.thirtypart_warn)
    CommonTextView thirtypartWarn;

    @BindView(R.id.login_wexing_layout)
    LinearLayout otherModeLayout;

    @BindView(R.id.lv_content_layout)
    LinearLayout contentLayout;

    /**
     * Created in initViews and set to null in onDestroy, which is why both click paths check it
     * before showing it.
     */
    private ELoginDialog agreementDialog;
    /**
     * Set to true by the WeChat button and false by phone submit, so the dialog's confirm and
     * cancel callbacks resume and track the path the user actually tapped.
     */
    private boolean wechatClicked = false;
    /**
     * Kept so that onDestroy can remove the layout listener from the same view tree it was added
     * to.
     */
    private View decorView;

    // 标记用户是否点击了登录，如没点击返回，上报login_click—cancel埋点
    private boolean loggedIn = false;


    /**
     * Convenience entry with no free-VIP code and no free message, e.g. start(ctx, 0) opens the
     * login variant.
     */
    public static void start(Context context, int loginStatus) {
        startWithParams(context, loginStatus, 0, false);
    }

    /**
     * The three extra keys must match the ones read in onCreate; a null context silently does
     * nothing.
     */
    public static void startWithParams(Context context, int loginStatus, int freeVipCode, boolean showFreeMsg) {
        if (context != null) {
            Intent intent = new Intent(context, PhoneNumberVerifyActivity.class);
            intent.putExtra("status", loginStatus);
            intent.putExtra("checkFreeVipCode", freeVipCode);
            intent.putExtra("showFreeMsg", showFreeMsg);
            context.startActivity(intent);
        }
    }

    @OnClick(R.id.wecaht_login)
    public void clickWechatLogin() {
        if (Utility.isFastDoubleClick()) {
            return;
        }
        wechatClicked = true;
        // An unticked box routes through agreementDialog, whose confirm ticks the box and then
        // calls loginWithWechat itself.
        if (!appCompatToggleButton.isChecked()) {
            // 未同意 用户协议弹框
            if (agreementDialog != null) {
                TrackSdk.onEvent("login", "treaty_agree", "show", "weixin", TrackParams.instance.getLocationName());
                agreementDialog.show();
            }
        } else {
            // 开始登录
            loginWithWechat();
        }
    }

    @OnClick(R.id.elogin_verify_code_button)
    public void clickVerifyBtn() {
        if (Utility.isFastDoubleClick()) {
            return;
        }
        submitPhoneNumber();
    }

    /**
     * Enabled state doubles as the "number is valid" flag that the keyboard Done action checks, so
     * styling and validity change together.
     */
    private void setVerifyButtonEnabled(boolean enabled) {
        verifyCodeButton.setEnabled(enabled);
        if (enabled) {
            verifyCodeButton.setBackgroundResource(R.drawable.confirm_btn_background);
            verifyCodeButton.setTextColor(getResources().getColor(R.color.color_2E2E2E));
        } else {
            verifyCodeButton.setBackgroundResource(R.drawable.unselect_bg);
            verifyCodeButton.setTextColor(getResources().getColor(R.color.color_AFAFAF));
        }
    }

    private void submitPhoneNumber() {
        wechatClicked = false;
        // 手机号登录
        if (!appCompatToggleButton.isChecked()) {
            // 未同意 用户协议弹框
            if (agreementDialog != null) {
                TrackSdk.onEvent("login", "treaty_agree", "show", "phone_0", TrackParams.instance.getLocationName());
                agreementDialog.show();
            }
        } else {
            // Spaces are stripped before the number is used as a preferences key and request
            // parameter, e.g. "138 0013 8000" becomes "13800138000".
            checkAndSendVerifyCode(etPhoneNumber.getText().toString().replaceAll(" ", ""));
        }
    }

    @OnClick(R.id.iv_edittext_close_layout)
    public void clickClearPhoneNumber() {
        etPhoneNumber.setText("");
        // INVISIBLE rather than GONE keeps the input row's width stable while the clear button is
        // hidden.
        clearLayout.setVisibility(View.INVISIBLE);
        setVerifyButtonEnabled(false);
    }

    /**
     * The parent container is hidden as well because showLoading makes it visible alongside the
     * bar.
     */
    private void hideLoading() {
        progressBar.setVisibility(View.GONE);
        ((View) progressBar.getParent()).setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        KeyboardUtils.hideSoftInput(this);
    }

    private void focusPhoneInput() {
        hideLoading();
        etPhoneNumber.requestFocus();
    }

    /**
     * Builds the agreement sentence from two resource strings and attaches one link bean each for
     * the user agreement and the privacy policy, whose content, link and web_title come from
     * resources and AppConfig.
     */
    private void setupAgreementText() {
        String userAgreement = AppContext.getApplication().getString(R.string.user_agreement);
        String userAgreementUrl = AppConfig.userAgreementUrl;
        String privacyAgreement = AppContext.getApplication().getString(R.string.privacy_agreement);
        String privacyAgreementUrl = AppConfig.privacyPolicyUrl;
        String phoneNumberAgreementText = AppContext.getApplication().getString(R.string.phone_number_agreement_des, userAgreement, privacyAgreement);
        List<PrivacyContentBean> privacyList = new ArrayList<>();
        PrivacyContentBean userContentBean = new PrivacyContentBean();
        userContentBean.setContent(userAgreement);
        userContentBean.setLink(userAgreementUrl);
        userContentBean.setWeb_title(userAgreement);
        privacyList.add(userContentBean);
        PrivacyContentBean privacyContentBean = new PrivacyContentBean();
        privacyContentBean.setContent(privacyAgreement);
        privacyContentBean.setLink(privacyAgreementUrl);
        privacyContentBean.setWeb_title(privacyAgreement);
        privacyList.add(privacyContentBean);
        SpannableStringBuilder spannableStringBuilder = SpannableUtils.buildPrivacyLinks(AppContext.getApplication(), phoneNumberAgreementText, 7, privacyList, false);
        tvAgreement.setText(spannableStringBuilder);
        // Without LinkMovementMethod the clickable spans in the text would not react to taps.
        tvAgreement.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void initViews() {
        ImageView titleBack = findViewById(R.id.title_back);
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        //添加沉浸式模式
        final int top = Utility.dp2px(50);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, top);
        setStatusMargin(layoutParams);
        //判断 标题的文字 第三方登录的过度文案
        if (this.loginStatus == 0) {
            loginWarn.setText(R.string.login_phone_numer_warn);
            thirtypartWarn.setText(R.string.login_other_mode);
            otherModeLayout.setVisibility(View.VISIBLE);
        } else {
            loginWarn.setText(R.string.login_phone_numer_bind_warn);
            thirtypartWarn.setText(R.string.login_other_mode_bind);
            //已经绑定微信的情况下，则隐藏微信
            User user = User.getCurrent();
            // With no current user, otherModeLayout keeps whatever visibility the layout file
            // gives it.
            if (user != null) {
                if (user.wechat_bind) {
                    otherModeLayout.setVisibility(View.GONE);
                } else {
                    otherModeLayout.setVisibility(View.VISIBLE);
                }
            }

        }
        // 初始化不能确认
        setVerifyButtonEnabled(false);
        setupAgreementText();
        decorView = this.mActivity.getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(this);

        agreementDialog = new ELoginDialog(this.mActivity, false);
        agreementDialog.setConfirmCallback(new ELoginDialog.ConfirmCallback() {
            @Override
            public void onConfirm() {
                // Ticking the box before resuming means a later tap on either button skips the
                // dialog.
                appCompatToggleButton.setChecked(true);
                // 开始登录
                if (wechatClicked) {
                    TrackSdk.onEvent("login", "treaty_agree", "agree", "weixin", TrackParams.instance.getLocationName());
                    loginWithWechat();
                } else {
                    TrackSdk.onEvent("login", "treaty_agree", "agree", "phone_0", TrackParams.instance.getLocationName());
                    String phoneNumber = etPhoneNumber.getText().toString().replaceAll(" ", "");
                    checkAndSendVerifyCode(phoneNumber);
                }
            }

            @Override
            public void cancel() {
                if (wechatClicked) {
                    TrackSdk.onEvent("login", "treaty_agree", "cancel", "weixin", TrackParams.instance.getLocationName());
                } else {
                    TrackSdk.onEvent("login", "treaty_agree", "cancel", "phone_0", TrackParams.instance.getLocationName());
                }
            }
        });

        PhoneNumberWatcher phoneNumberWatcher = new PhoneNumberWatcher(etPhoneNumber);
        phoneNumberWatcher.setClearView(clearLayout);
        // The watcher reports validity on every text change, which is the only place the verify
        // button is enabled again after initViews disables it.
        phoneNumberWatcher.setOnValidChangedListener(valid -> setVerifyButtonEnabled(valid));
        etPhoneNumber.addTextChangedListener(phoneNumberWatcher);
        etPhoneNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done only submits when the number is already valid; returning false leaves the
                // event unconsumed so the editor's default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE && verifyCodeButton.isEnabled()) { // 如果actionId是“完成”
                    // 在这里处理获取验证码的逻辑
                    submitPhoneNumber();
                }
                return false;
            }
        });
    }

    /**
     * Applies a 60-second resend cooldown per phone number. For example, a code sent 30 s ago
     * gives delta 30 and goes straight to VerifyCodeActivity, while 75 s ago triggers a new
     * request. Because of integer division, under one second gives delta 0, which also sends a new
     * request, as does a negative delta.
     */
    private void checkAndSendVerifyCode(String phoneNumber) {
        if (Utility.isNetworkUnavailable(this.mActivity)) {
            ToastUtil.showCenterToastResOnce(R.string.message_network_error);
            return;
        }
        long now = System.currentTimeMillis();
        long lastTime = Preferences.getInstance(this.mActivity).getPhoneRequestCodeTime(phoneNumber);

        long delta = (now - lastTime) / 1000;
        if (delta > 0 && delta < 60) {
            VerifyCodeActivity.start(this.mActivity, loginStatus, phoneNumber, freeVipCode, showFreeMsg);
        } else {
            requestVerifyCode(phoneNumber);
        }
    }

    private void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        ((View) progressBar.getParent()).setVisibility(View.VISIBLE);
    }

    /**
     * The "code sent" toast appears before the result is known. Only onSuccess stores the request
     * time that checkAndSendVerifyCode reads for the cooldown.
     */
    private void requestVerifyCode(String phoneNumber) {
        ToastUtil.showToast(this.mActivity, getString(R.string.verrify_code_sended), 1);
        LoginUtils.sendSmsCode(this.mActivity, phoneNumber, loginStatus, new LoginUtils.LoginCallback() {
            @Override
            public void onSuccess() {
                Preferences.getInstance(PhoneNumberVerifyActivity.this.mActivity).setPhoneRequestCodeTimeNow(phoneNumber);
                VerifyCodeActivity.start(PhoneNumberVerifyActivity.this.mActivity, loginStatus, phoneNumber, freeVipCode, showFreeMsg);
            }

            @Override
            public void onFailed(String errorMessage) {
                ToastUtil.showNonEmptyCenterToast(errorMessage);
            }
        });
    }

    /**
     * ButterKnife must bind before the extras are used, and the extras must be read before
     * initViews, because initViews branches on loginStatus; a large screen gets the horizontal
     * layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (DeviceUtils.isLargeScreen(this)) {
            setContentView(R.layout.activity_phonenumber_verify_horizontal);
        } else {
            setContentView(R.layout.activity_phonenumber_verify);
        }
        setStatusBarAndNavigation(R.color.white, R.color.black);
        ButterKnife.bind(this);
        this.loginStatus = getIntent().getIntExtra("status", 0);
        this.freeVipCode = getIntent().getIntExtra("checkFreeVipCode", 0);
        this.showFreeMsg = getIntent().getBooleanExtra("showFreeMsg", false);
        initViews();
        focusPhoneInput();

        TrackSdk.onEvent("login", "login_show", null, "phone_0", TrackParams.instance.getLocationName());
    }

    /**
     * A screen closed without a visible VisibilityEvent reports a cancel; the dialog is dismissed
     * and the layout listener removed so neither outlives the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!loggedIn) {
            TrackSdk.onEvent("login", "login_click", "cancel", "phone_0", TrackParams.instance.getLocationName());
        }
        if (agreementDialog != null) {
            agreementDialog.dismiss();
            agreementDialog = null;
        }

        if (decorView != null) {
            decorView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            decorView = null;
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Only a visible event acts. It sets loggedIn so that onDestroy skips the cancel event. If
     * this screen is not on top, it just finishes; otherwise it either hands off to
     * CheckFreeVipEvent or shows loading while FreeVipManager runs.
     */
    public void onEventMainThread(VisibilityEvent event) {
        if (event.visible) {
            loggedIn = true;
            if (com.blankj.utilcode.util.ActivityUtils.getTopActivity() == this) {
                if (freeVipCode != 0) {
                    finish();
                    EventBus.getDefault().post(new CheckFreeVipEvent(freeVipCode));
                } else {
                    showLoading();
                    FreeVipManager.INSTANCE.checkAndShow(this, showFreeMsg, new FreeVipManager.FreeVipCallback() {
                        @Override
                        public void onShow() {
                        }

                        @Override
                        public void onDismiss() {
                            // Posting to the main looper runs hideLoading and finish on the UI
                            // thread after the current message, whichever thread onDismiss is
                            // called on.
                            new Handler(Looper.getMainLooper()).post(() -> closeAfterDismiss());
                        }

                        private void closeAfterDismiss() {
                            hideLoading();
                            finish();
                        }
                    });
                }
            } else {
                finish();
            }
        }
    }

    /**
     * The event text is used as the WeChat auth code; with no network the loading view is never
     * shown.
     */
    public void onEventMainThread(TextEvent event) {
        if (Utility.isNetworkUnavailable(mActivity)) {
            ToastUtil.showCenterToastResOnce(R.string.message_network_error);
            return;
        }
        showLoading();
        loginOrBind(event.getText());
    }

    /**
     * loginStatus 0 exchanges the code for a login; any other value binds WeChat to the current
     * account. Both callbacks hide loading, and a null error falls back to a resource message.
     */
    private void loginOrBind(String code) {
        if (loginStatus == 0) {
            LoginUtils.loginWeixinSimple(code, new LoginUtils.ApiCallback<User>() {
                @Override
                public void onSuccess(User user) {
                    hideLoading();
                    ToastUtil.showNonEmptyCenterToast("登录成功");
                }

                @Override
                public void onFailure(ApiErrorMessage errorMessage) {
                    hideLoading();
                    String hint = errorMessage != null ? errorMessage.getMessage() : getString(R.string.login_fail);
                    ToastUtil.showNonEmptyCenterToast(hint);
                }
            });
            //绑定微信
        } else {
            LoginUtils.loginWeixinToken(code, new LoginUtils.ApiCallback<User>() {
                @Override
                public void onSuccess(User data) {
                    hideLoading();
                    ToastUtil.showNonEmptyCenterToast("绑定成功");
                }

                @Override
                public void onFailure(ApiErrorMessage errorMessage) {
                    hideLoading();
                    String hint = errorMessage != null ? errorMessage.getMessage() : getString(R.string.bind_fail);
                    ToastUtil.showNonEmptyCenterToast(hint);
                }
            });
        }
    }

    /**
     * Without WeChat installed, a failure is tracked and a login- or bind-specific toast is shown;
     * otherwise the auth request is sent, and its result comes back later as a TextEvent.
     */
    private void loginWithWechat() {
        if (Utility.isNetworkUnavailable(this.mActivity)) {
            ToastUtil.showNonEmptyCenterToastMsg(getString(R.string.message_network_error));
            return;
        }
        WeChatShare wx = WeChatShare.create(mActivity);
        if (!wx.isWxInstalled()) {
            TrackSdk.onEvent("login", "login_click", "fail", "未安装微信", TrackParams.instance.getLocationName());
            if (this.loginStatus == 0) {
                ToastUtil.showCenterToastRes(R.string.weixin_login_not_installed);
            } else {
                ToastUtil.showCenterToastRes(R.string.weixin_bind_not_installed);
            }
        } else {
            wx.sendAuthRequest();
        }
    }

    /**
     * Treats the gap between decor height and visible frame height as the keyboard. For example,
     * with a 2000 px root and a visible height of 1200, the diff of 800 reaches the 500 threshold
     * and becomes the bottom margin, while a diff of 100 from system bars stays under it and gets
     * zero-dp margins.
     */
    @Override
    public void onGlobalLayout() {
        Rect visibleFrame = new Rect();
        decorView.getWindowVisibleDisplayFrame(visibleFrame);
        int visibleHeight = visibleFrame.height();
        int rootViewHeight = decorView.getHeight();
        int heightDiff = rootViewHeight - visibleHeight;
        FrameLayout.LayoutParams contentLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        if (heightDiff >= decorView.getRootView().getHeight() / 4) {
            contentLayoutParams.setMargins(Utility.dp2px(0), Utility.dp2px(0), Utility.dp2px(0), heightDiff);
        } else {
            contentLayoutParams.setMargins(Utility.dp2px(0), Utility.dp2px(0), Utility.dp2px(0), Utility.dp2px(0));
        }
        // Setting params requests another layout, which calls this again: only a change is applied.
        ViewGroup.MarginLayoutParams current = (ViewGroup.MarginLayoutParams) contentLayout.getLayoutParams();
        // Only height, top and bottom margins are compared, since these are the only values this
        // method varies between the two cases.
        if (current.height == contentLayoutParams.height && current.topMargin == contentLayoutParams.topMargin && current.bottomMargin == contentLayoutParams.bottomMargin) {
            return;
        }
        contentLayout.setLayoutParams(contentLayoutParams);
    }
}
