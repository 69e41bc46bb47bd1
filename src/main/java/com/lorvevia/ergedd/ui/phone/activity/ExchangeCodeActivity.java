/*
 * Runs a screen where the user types an exchange code and submits it to the user service. onCreate
 * picks a layout, binds the views, calls initListeners, then focusExchangeInput. A TextWatcher
 * keeps the submit button's enabled state and look tied to whether the box is empty, through
 * updateExchangeButton. Submitting, by button or keyboard Done, shows the progress overlay and
 * calls Api.getUserService().exchangeCode. Success hides the keyboard, requests user info, clears
 * the box and toasts; failure toasts the server message or a fallback string.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.blankj.utilcode.util.KeyboardUtils;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.api.ApiErrorMessage;
import com.lorvevia.ergedd.api.BaseApiListener;
import com.lorvevia.ergedd.data.ExchangeCodeBean;
import com.lorvevia.ergedd.data.User;
import com.lorvevia.ergedd.ui.base.UIBaseActivity;
import com.lorvevia.ergedd.util.DeviceUtils;
import com.lorvevia.ergedd.util.LoginUtils;
import com.lorvevia.ergedd.util.ToastUtil;
import com.lorvevia.ergedd.util.Utility;
import com.lorvevia.ergedd.view.CommonEditText;
import com.lorvevia.ergedd.view.CommonTextView;
import com.lorvevia.track.TrackSdk;
import com.brironix.ergedd.api.Api;

/**
 * The route path lets the router open this screen by path; start is the direct alternative.
 */
@Route(path = "/home/exchangeCode")
public class ExchangeCodeActivity extends UIBaseActivity {
    @BindView(R.id.et_exchange_code)
    public CommonEditText etExchangeCode;
    @BindView(R.id.exchange_edit_clear)
    public LinearLayout clearLayout;
    @BindView(R.id.exchange_button)
    public CommonTextView exchangeBtn;
    @BindView(R.id.pbar_network_error_loading)
    public ProgressBar progressBar;

    public static void start(Context context) {
        // A null context starts nothing.
        if (context != null) {
            Intent intent = new Intent(context, ExchangeCodeActivity.class);
            context.startActivity(intent);
        }
    }

    public final void initListeners() {
        ImageView backButton = findViewById(R.id.title_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        CommonTextView titleTextView = findViewById(R.id.title_text);
        titleTextView.setText(R.string.exchange_code_title);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utility.dp2px(50));
        setStatusMargin(params);
        // The box starts empty, so the button starts disabled to match.
        updateExchangeButton(false);
        etExchangeCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Typing "A" enables the button and shows the clear control; deleting back to ""
                // disables and hides them again.
                if (TextUtils.isEmpty(editable)) {
                    updateExchangeButton(false);
                } else {
                    updateExchangeButton(true);
                }
            }
        });
        etExchangeCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // Done submits the box only when it is non-empty, matching the button rule.
                // Returning false lets the default Done handling run as well.
                if (actionId == EditorInfo.IME_ACTION_DONE && !TextUtils.isEmpty(etExchangeCode.getText())) {
                    submitExchangeCode();
                }
                return false;
            }
        });
    }

    /**
     * Both callbacks are empty, so the fetch result does not change this screen.
     */
    public final void refreshUserInfo() {
        LoginUtils.fetchUserInfo(new LoginUtils.ApiCallback<User>() {
            @Override
            public void onSuccess(User data) {
            }

            @Override
            public void onFailure(ApiErrorMessage error) {
            }
        });
    }

    /**
     * No emptiness check here: callers rely on the disabled button or the Done check. The text is
     * sent untrimmed, so " AB12 " goes out with its spaces.
     */
    public final void submitExchangeCode() {
        showProgressBar();
        String code = etExchangeCode.getText().toString();
        Api.getUserService().exchangeCode(code).enqueue(new BaseApiListener() {

            @Override
            public void onApiFailure(ApiErrorMessage error) {
                hideProgressBar();
                try {
                    // A null error falls back to the resource string, and so does any exception
                    // thrown while showing the toast.
                    if (error != null) {
                        ToastUtil.showNonEmptyCenterToast(error.getMessage());
                    } else {
                        ToastUtil.showCenterToastResSafe(R.string.exchange_code_fail);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showCenterToastResSafe(R.string.exchange_code_fail);
                }
            }

            @Override
            public void onApiSuccess(Object data) {
                // The payload must be an ExchangeCodeBean; the cast runs before the try in
                // handleExchangeSuccess.
                handleExchangeSuccess((ExchangeCodeBean) data);
            }

            private void handleExchangeSuccess(ExchangeCodeBean data) {
                // The overlay is hidden before the try, so it disappears even if a later step
                // throws.
                hideProgressBar();
                try {
                    KeyboardUtils.hideSoftInput(mActivity);
                    refreshUserInfo();
                    // Clearing the box also disables the button, both through the TextWatcher and
                    // directly.
                    clickClearExchangeCode();
                    ToastUtil.showCenterToastResSafe(R.string.exchange_code_success);
                    TrackSdk.onEvent(
                            "function_click",
                            "exchange",
                            "success", "",
                            null);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showCenterToastResSafe(R.string.exchange_code_fail);
                }
            }
        });
    }

    public final void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
        ((View) progressBar.getParent()).setVisibility(View.VISIBLE);
    }

    public final void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
        ((View) progressBar.getParent()).setVisibility(View.GONE);
    }

    /**
     * This is the single place that links the enabled state, the colours and the clear control's
     * visibility. INVISIBLE keeps the clear control's space in the layout.
     */
    public final void updateExchangeButton(boolean activated) {
        exchangeBtn.setEnabled(activated);
        if (activated) {
            exchangeBtn.setBackgroundResource(R.drawable.confirm_btn_background);
            exchangeBtn.setTextColor(getResources().getColor(R.color.color_2E2E2E));
            clearLayout.setVisibility(View.VISIBLE);
        } else {
            exchangeBtn.setBackgroundResource(R.drawable.shape_exchange_code_bg);
            exchangeBtn.setTextColor(getResources().getColor(R.color.color_AFAFAF));
            clearLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Runs once from onCreate to open the keyboard on the input, after making sure the overlay is
     * hidden.
     */
    public final void focusExchangeInput() {
        hideProgressBar();
        etExchangeCode.requestFocus();
        KeyboardUtils.showSoftInput(etExchangeCode);
    }

    @OnClick(R.id.exchange_button)
    public void clickExchange() {
        // Reachable only while the button is enabled, which the TextWatcher allows only for
        // non-empty text.
        submitExchangeCode();
    }

    @OnClick(R.id.exchange_edit_clear)
    public void clickClearExchangeCode() {
        // clear the input box.
        etExchangeCode.setText("");
        // setText("") already fires the TextWatcher with empty text; these lines set the same
        // state directly.
        clearLayout.setVisibility(View.INVISIBLE);
        updateExchangeButton(false);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both layouts must hold every bound id for ButterKnife.bind to succeed.
        if (DeviceUtils.isLargeScreen(this)) {
            setContentView(R.layout.activity_exchage_code_horizontal);
        } else {
            setContentView(R.layout.activity_exchage_code);
        }
        setStatusBarAndNavigation(R.color.color_F7F7F7, R.color.black);
        // Binding must precede initListeners, which uses etExchangeCode, exchangeBtn and
        // clearLayout.
        ButterKnife.bind(this);
        initListeners();
        focusExchangeInput();
    }

    @Override
    public void onDestroy() {
        // Only the base-class cleanup runs; this screen holds no extra resources.
        super.onDestroy();
    }
}
