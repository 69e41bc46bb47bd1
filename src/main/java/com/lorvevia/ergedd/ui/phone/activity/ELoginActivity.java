/*
 * Drives a one-tap phone-number login or binding screen through the GY SDK. onCreate reads
 * `status`, `checkFreeVipCode` and `showFreeMsg` from the intent and builds the views. It then
 * calls initPreLogin, whose success leads to loginWithEAccount; that method hands the bound views
 * to GYManager.eAccountLogin, and the SDK token is exchanged through LoginUtils. Every failure
 * path funnels into onLoginFailed, which sends the user to PhoneNumberVerifyActivity and closes
 * this screen. After a login, the EventBus handler onEventMainThread decides how the screen
 * closes, and the shared `loginSucceeded` flag decides whether onDestroy tracks a cancel.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.g.gysdk.EloginActivityParam;
import com.g.gysdk.GYManager;
import com.g.gysdk.GYResponse;
import com.g.gysdk.GyCallBack;
import com.g.gysdk.GyPreloginResult;
import com.lorvevia.ergedd.AppContext;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.api.ApiErrorMessage;
import com.lorvevia.ergedd.common.AppConfig;
import com.lorvevia.ergedd.data.PrivacyContentBean;
import com.lorvevia.ergedd.data.User;
import com.lorvevia.ergedd.event.CheckFreeVipEvent;
import com.lorvevia.ergedd.event.VisibilityEvent;
import com.lorvevia.ergedd.track.TrackParams;
import com.lorvevia.ergedd.ui.base.UIBaseActivity;
import com.lorvevia.ergedd.util.DeviceUtils;
import com.lorvevia.ergedd.util.LoginUtils;
import com.lorvevia.ergedd.util.SpannableUtils;
import com.lorvevia.ergedd.util.ToastUtil;
import com.lorvevia.ergedd.util.Utility;
import com.lorvevia.ergedd.view.CommonTextView;
import com.lorvevia.ergedd.view.dialog.ELoginDialog;
import com.lorvevia.ergedd.view.freevip.FreeVipManager;
import com.lorvevia.track.TrackSdk;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ELoginActivity extends UIBaseActivity {
    /**
     * Intent extra keys: startLoginWithOptions writes them and onCreate reads them back.
     */
    public static final String CHECK_FREE_VIP_CODE = "checkFreeVipCode";
    public static final String SHOW_FREE_MSG = "showFreeMsg";
    @BindView(R.id.login_phone_number)
    public CommonTextView tvPhoneNumber;
    @BindView(R.id.login_slogan)
    public CommonTextView tvSLogan;
    @BindView(R.id.login_layout)
    public RelativeLayout loginLayout;
    @BindView(R.id.login_button)
    public CommonTextView loginBtn;
    @BindView(R.id.login_loading)
    public ProgressBar loginLoading;
    @BindView(R.id.pbar_network_error_loading)
    public ProgressBar progressBar;
    @BindView(R.id.login_agreement_toggle)
    public CheckBox agreementToggle;
    @BindView(R.id.login_agreement)
    public CommonTextView tvAgreement;
    @BindView(R.id.login_other_mode_button)
    public CommonTextView otherLoginMode;

    /**
     * Created in setupViews before pre-login starts, shown when login is tapped without the
     * agreement checked, and dismissed and nulled in onDestroy.
     */
    public ELoginDialog privacyDialog;
    /**
     * 0 selects the login flow (loginByPhoneCodeResp and the login texts); any other value selects
     * the bind flow. It is also forwarded unchanged to PhoneNumberVerifyActivity.
     */
    public int status = 0;
    /**
     * Non-zero means that once a visible VisibilityEvent arrives, the screen finishes and posts
     * CheckFreeVipEvent with this code. Zero means FreeVipManager is asked instead.
     */
    public int checkFreeVipCode = 0;
    public boolean showFreeMsg;
    /**
     * Set by an SDK success or a visible VisibilityEvent; if it is still false in onDestroy, a
     * cancel event is tracked.
     */
    public boolean loginSucceeded = false;

    /**
     * Delegates with code 0 and showFreeMsg false, so a later visibility event goes through
     * FreeVipManager rather than CheckFreeVipEvent.
     */
    public static void startLogin(Context context, int status) {
        startLoginWithOptions(context, status, 0, false);
    }

    public static void startLoginWithOptions(Context context, int status, int checkFreeVipCode, boolean showFreeMsg) {
        // A null context starts nothing and throws nothing.
        if (context != null) {
            Intent intent = new Intent(context, ELoginActivity.class);
            intent.putExtra("status", status);
            intent.putExtra(CHECK_FREE_VIP_CODE, checkFreeVipCode);
            intent.putExtra(SHOW_FREE_MSG, showFreeMsg);
            context.startActivity(intent);
        }
    }

    public String logTag = "elogin";

    /**
     * Runs only after pre-login succeeds, because setupAgreementText reads the SDK's pre-login
     * result to decide whether a third agreement link is shown.
     */
    public final void loginWithEAccount() {
        setupAgreementText();
        EloginActivityParam param = new EloginActivityParam()
                .setActivity(this)
                .setNumberTextview(tvPhoneNumber)
                .setSloganTextview(tvSLogan)
                .setLoginButton(loginLayout)
                .setPrivacyCheckbox(agreementToggle)
                .setPrivacyTextview(tvAgreement)
                .setUiErrorListener(new EloginActivityParam.UIErrorListener() {
                    @Override
                    public void onError(String errmsg) {
                        // An SDK UI error only hides the network overlay; the login button and
                        // spinner are left as they are.
                        hideNetworkProgress();
                    }
                })
                .setLoginOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // the agreement has to be accepted before logging in
                        if (!agreementToggle.isChecked()) {
                            // The dialog's confirm callback checks the box and clicks loginLayout
                            // again, so this listener reruns and takes the checked branch below.
                            if (privacyDialog != null) {
                                TrackSdk.onEvent(
                                        "login",
                                        "treaty_agree",
                                        "show", "phone_1",
                                        TrackParams.INSTANCE.getLocationName());

                                privacyDialog.show();
                            }
                        } else {
                            // The spinner replaces the button until an SDK or LoginUtils callback
                            // calls resetLoginButton, directly or through onLoginFailed.
                            showLoginLoading();
                        }
                    }
                });
        GYManager.getInstance().eAccountLogin(param, 5000, new GyCallBack() {
            @Override
            public void onSuccess(GYResponse response) {
                try {
                    // Set before parsing, so even a response that fails to parse does not count as
                    // a cancel in onDestroy.
                    loginSucceeded = true;
                    // The message must be JSON holding data.token and data.expiredTime. A missing
                    // key throws and lands in the catch below; expiredTime is only logged.
                    JSONObject data = new JSONObject(response.getMsg());
                    String accessToken = data.getJSONObject("data").getString("token");
                    long expiredTime = data.getJSONObject("data").getLong("expiredTime");
                    Log.d(logTag, "expiredTime:" + expiredTime);
                    if (status == 0) {
                        // The timestamp is in whole seconds, for example 12,345 ms becomes 12.
                        LoginUtils.loginByPhoneCodeResp(response.getGyuid(), accessToken, System.currentTimeMillis() / 1000, new LoginUtils.ApiCallback<User>() {
                            @Override
                            public void onSuccess(User data) {
                                // This success path does not finish the activity; closing is left
                                // to onEventMainThread or the back button.
                                resetLoginButton();
                                Log.d(logTag, "登录成功 response:" + response);
                                ToastUtil.showNonEmptyCenterToast("登录成功");
                            }

                            @Override
                            public void onFailure(ApiErrorMessage error) {
                                // A null error becomes an empty message, and the fallback to code
                                // verification still runs.
                                onLoginFailed(error != null ? error.getMessage() : "");
                            }
                        });
                    } else {
                        LoginUtils.loginByPhoneCode(response.getGyuid(), accessToken, System.currentTimeMillis() / 1000, new LoginUtils.ApiCallback<User>() {
                            @Override
                            public void onSuccess(User data) {
                                resetLoginButton();
                                Log.d(logTag, "绑定成功 response:" + response);
                                ToastUtil.showNonEmptyCenterToast("绑定成功");
                            }

                            @Override
                            public void onFailure(ApiErrorMessage error) {
                                onLoginFailed(error != null ? error.getMessage() : "");
                            }
                        });
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // Any parse or call exception takes the same fallback as an API failure, using
                    // the exception text as the toast.
                    onLoginFailed(e.getMessage());
                }
            }

            @Override
            public void onFailed(GYResponse response) {
                resetLoginButton();
                Log.e(logTag, "登录失败 response:" + response);
                // Stays 0 when the message is not JSON or has no errorCode, and 0 falls to the
                // default branch.
                int code = 0;
                try {
                    code = new JSONObject(response.getMsg()).getInt("errorCode");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                switch (code) {
                    // Only this code skips onLoginFailed: the button is already reset and the user
                    // stays on this screen with no redirect.
                    case -20301:
                        break;
                    default:
                        onLoginFailed(response.getMsg());
                        break;
                }
            }
        });
    }

    /**
     * The common fallback for pre-login failure, SDK failure, token-exchange failure and parse
     * errors. It toasts, opens code verification with the same status, then finishes this screen.
     */
    public final void onLoginFailed(String msg) {
        ToastUtil.showNonEmptyCenterToast(msg);
        resetLoginButton();
        PhoneNumberVerifyActivity.start(mActivity, status);
        finish();
    }

    public final void resetLoginButton() {
        loginBtn.setVisibility(View.VISIBLE);
        loginLoading.setVisibility(View.GONE);
    }

    /**
     * Hides the bar and its parent container together; showNetworkProgress is the exact mirror.
     */
    public final void hideNetworkProgress() {
        progressBar.setVisibility(View.GONE);
        ((View) progressBar.getParent()).setVisibility(View.GONE);
    }

    /**
     * The overlay stays visible until the pre-login callback: success continues to the SDK login,
     * and failure goes straight to code verification.
     */
    public final void initPreLogin() {
        showNetworkProgress();
        LoginUtils.checkPreLogin(new LoginUtils.LoginCallback() {
            @Override
            public void onSuccess() {
                Log.d(logTag, "启动授权页再预登录-预登录成功");
                hideNetworkProgress();
                loginWithEAccount();
            }

            @Override
            public void onFailed(String msg) {
                Log.e(logTag, "启动授权页再预登录-预登录失败 msg" + msg);
                hideNetworkProgress();
                onLoginFailed(msg);
            }
        });
    }

    public final void setupAgreementText() {
        GyPreloginResult result = GYManager.getInstance().getPreLoginResult();

        // A null pre-login result yields an empty name, which selects the two-link description
        // below.
        String mOtherName = result != null ? result.getPrivacyName() : "";
        String mOtherUrl = result != null ? result.getPrivacyUrl() : "";
        String userAgreement = AppContext.getApplication().getString(R.string.user_agreement);
        String userAgreementUrl = AppConfig.userAgreementUrl;
        String privacyAgreement = AppContext.getApplication().getString(R.string.privacy_agreement);
        String privacyAgreementUrl = AppConfig.privacyPolicyUrl;

        List<PrivacyContentBean> contentBeanList = new ArrayList<>();

        PrivacyContentBean privacyContentBean = new PrivacyContentBean();
        privacyContentBean.setContent(userAgreement);
        privacyContentBean.setLink(userAgreementUrl);
        privacyContentBean.setWeb_title(userAgreement);

        contentBeanList.add(privacyContentBean);

        privacyContentBean = new PrivacyContentBean();
        privacyContentBean.setContent(privacyAgreement);
        privacyContentBean.setLink(privacyAgreementUrl);
        privacyContentBean.setWeb_title(privacyAgreement);

        contentBeanList.add(privacyContentBean);

        String agreementDesc;
        // With no extra name the list holds 2 entries and the format string takes 2 arguments.
        // With a name, a third entry is appended and the 3-argument string is used, so the entry
        // order matches the argument order.
        if (TextUtils.isEmpty(mOtherName)) {
            agreementDesc = AppContext.getApplication().getString(R.string.phone_number_agreement_des, userAgreement, privacyAgreement);
        } else {
            agreementDesc = AppContext.getApplication().getString(R.string.login_user_agreement_des, userAgreement, privacyAgreement, mOtherName);
            privacyContentBean = new PrivacyContentBean();
            privacyContentBean.setContent(mOtherName);
            privacyContentBean.setLink(mOtherUrl);
            privacyContentBean.setWeb_title(mOtherName);

            contentBeanList.add(privacyContentBean);
        }
        // The description and the ordered entry list are combined into clickable spans.
        SpannableStringBuilder spanText = SpannableUtils.buildPrivacyLinks(AppContext.getApplication(), agreementDesc, 7, contentBeanList, true);
        tvAgreement.setText(spanText);
        // Without LinkMovementMethod the spans would render but not respond to taps.
        tvAgreement.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public final void setupViews() {
        // Starts hidden; initPreLogin shows it immediately afterwards.
        hideNetworkProgress();
        ImageView backButton = findViewById(R.id.title_right_image);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Built here, before initPreLogin, so the login click listener finds it non-null.
        privacyDialog = new ELoginDialog(mActivity, false);
        privacyDialog.setConfirmCallback(new ELoginDialog.ConfirmCallback() {
            @Override
            public void onConfirm() {
                // The box is checked first, then loginLayout (the view given to the SDK as the
                // login button) is clicked so the checked branch runs.
                agreementToggle.setChecked(true);
                loginLayout.callOnClick();

                TrackSdk.onEvent(
                        "login",
                        "treaty_agree",
                        "agree", "phone_1",
                        TrackParams.INSTANCE.getLocationName());
            }

            @Override
            public void cancel() {
                TrackSdk.onEvent(
                        "login",
                        "treaty_agree",
                        "cancel", "phone_1",
                        TrackParams.INSTANCE.getLocationName());
            }
        });
        // Both the button text and the other-mode text follow status: 0 gives the login wording,
        // anything else the bind wording.
        resetLoginButton();
        if (status == 0) {
            loginBtn.setText(R.string.elogin_text);
            otherLoginMode.setText(R.string.login_other_mode);
        } else {
            loginBtn.setText(R.string.ebind_text);
            otherLoginMode.setText(R.string.login_other_mode_bind);
        }
    }

    public final void showLoginLoading() {
        loginBtn.setVisibility(View.GONE);
        loginLoading.setVisibility(View.VISIBLE);
    }

    public final void showNetworkProgress() {
        progressBar.setVisibility(View.VISIBLE);
        ((View) progressBar.getParent()).setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.login_other_mode_button)
    public void clickOtherModeBtn() {
        // Rapid repeat taps are dropped. Unlike onLoginFailed, this opens code verification
        // without finishing this screen.
        if (Utility.isFastClick()) {
            return;
        }

        PhoneNumberVerifyActivity.start(mActivity, status);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both layouts must contain every bound id, since the generated binding throws on a
        // missing view.
        if (DeviceUtils.isLargeScreen(this)) {
            setContentView(R.layout.activity_elogin_horizontal);
        } else {
            setContentView(R.layout.activity_elogin);
        }
        setStatusBarAndNavigation(R.color.white, R.color.black);
        // Must follow setContentView and precede setupViews, which uses the bound fields.
        ButterKnife.bind(this);
        // Defaults of 0, 0 and false apply when an intent lacks these extras.
        status = getIntent().getIntExtra("status", 0);
        checkFreeVipCode = getIntent().getIntExtra(CHECK_FREE_VIP_CODE, 0);
        showFreeMsg = getIntent().getBooleanExtra(SHOW_FREE_MSG, false);
        setupViews();
        // setupViews must run first so the dialog and button state exist before the SDK login
        // starts.
        initPreLogin();
        TrackSdk.onEvent(
                "login",
                "login_show",
                null,
                "phone_1",
                TrackParams.INSTANCE.getLocationName());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!loginSucceeded) {
            TrackSdk.onEvent(
                    "login",
                    "login_click",
                    "cancel",
                    "phone_1",
                    TrackParams.INSTANCE.getLocationName());
        }
        // The dialog is dismissed and dropped together, which also makes the login click listener
        // skip it if it fires later.
        if (privacyDialog != null) {
            privacyDialog.dismiss();
            privacyDialog = null;
        }
    }

    /**
     * Acts only on visible events. If another activity is on top the screen just finishes;
     * otherwise it takes either the CheckFreeVipEvent path or the FreeVipManager path, chosen by
     * checkFreeVipCode.
     */
    public void onEventMainThread(VisibilityEvent ve) {
        if (ve.visible) {
            loginSucceeded = true;
            if (com.blankj.utilcode.util.ActivityUtils.getTopActivity() == this) {
                if (checkFreeVipCode != 0) {
                    finish();
                    EventBus.getDefault().post(new CheckFreeVipEvent(checkFreeVipCode));
                } else {
                    showNetworkProgress();
                    FreeVipManager.INSTANCE.checkAndShow(this, showFreeMsg, new FreeVipManager.FreeVipCallback() {
                        @Override
                        public void onShow() {
                        }

                        @Override
                        public void onDismiss() {
                            // Posting to the main looper runs hideProgressAndFinish as a separate
                            // main-thread message, after the manager's dismiss callback returns.
                            new Handler(Looper.getMainLooper()).post(() -> {
                                hideProgressAndFinish();
                            });
                        }

                        private void hideProgressAndFinish() {
                            hideNetworkProgress();
                            finish();
                        }
                    });
                }
            } else {
                finish();
            }
        }
    }
}
