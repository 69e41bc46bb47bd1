/*
 * Runs the screen where the user enters an SMS code sent to a phone number, and then either logs
 * in (status 0) or binds the number (any other status). onCreate reads the launch extras, masks
 * the number for display and resumes a 60-second resend countdown. The countdown's start point
 * comes from the send time stored in Preferences. When PhoneCodeView reports a complete code,
 * LoginUtils is called, and its callbacks hide the loading view, reset the input, and either
 * finish or show the error. A global layout listener raises the content above the soft keyboard.
 * onDestroy disposes both streams and removes that listener.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorvevia.ergedd.AppContext;
import com.lorvevia.ergedd.Preferences;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.api.ApiErrorMessage;
import com.lorvevia.ergedd.data.User;
import com.lorvevia.ergedd.event.CheckFreeVipEvent;
import com.lorvevia.ergedd.track.TrackParams;
import com.lorvevia.ergedd.ui.base.UIBaseActivity;
import com.lorvevia.ergedd.util.DeviceUtils;
import com.lorvevia.ergedd.util.LoginUtils;
import com.lorvevia.ergedd.util.SpannableUtils;
import com.lorvevia.ergedd.util.ToastUtil;
import com.lorvevia.ergedd.util.Utility;
import com.lorvevia.ergedd.view.CommonTextView;
import com.lorvevia.ergedd.view.PhoneCodeView;
import com.lorvevia.ergedd.view.freevip.FreeVipManager;
import com.lorvevia.track.TrackSdk;

import de.greenrobot.event.EventBus;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import org.reactivestreams.Subscription;

public class VerifyCodeActivity extends UIBaseActivity implements ViewTreeObserver.OnGlobalLayoutListener {

    @BindView(R.id.tvPhoneNumber)
    public CommonTextView tvPhoneNumber;
    @BindView(R.id.loginPhoneTimeView)
    public CommonTextView tvPhoneTime;
    @BindView(R.id.pbar_network_error_loading)
    public ProgressBar progressBar;
    @BindView(R.id.loginErrorView)
    public TextView loginErrorView;
    @BindView(R.id.loginPhoneCodeView)
    public PhoneCodeView phoneCodeView;
    @BindView(R.id.lv_content_layout)
    public LinearLayout contentLayout;
    public View decorView; // 获取 用来检测键盘弹出的view

    /**
     * Disposed by a failed send, which runs the cancel handler and re-enables retry, and by
     * onDestroy.
     */
    public Disposable countdownDisposable;
    /**
     * Only set when a send is requested; disposed in onDestroy.
     */
    public Disposable sendDisposable;

    public String phoneNumber;
    public String phoneNumberKey = "phone.number.verify";
    /**
     * Also passed to sendSmsCode, and it chooses the LoginUtils call made in submitPhoneCode.
     */
    public int status = 0; // 0：登录，其他：绑定手机号
    /**
     * After a successful login, a non-zero value is posted in a CheckFreeVipEvent and the screen
     * finishes at once; zero hands the decision to FreeVipManager.
     */
    public int checkFreeVipCode = 0;
    public boolean showFreeMsg;


    /**
     * A null context returns without starting anything. The extra keys must match the ones
     * onCreate reads back.
     */
    public static void start(Context context, int status, String phoneNumber, int checkFreeVipCode, boolean showFreeMsg) {
        if (context == null)
            return;
        Intent intent = new Intent(context, VerifyCodeActivity.class);
        intent.putExtra("status", status);
        intent.putExtra("phoneNumber", phoneNumber);
        intent.putExtra("checkFreeVipCode", checkFreeVipCode);
        intent.putExtra("showFreeMsg", showFreeMsg);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Either layout must contain every id bound below, or ButterKnife.bind throws.
        if (DeviceUtils.isLargeScreen(this)) {
            setContentView(R.layout.activity_verify_code_horizontal);
        } else {
            setContentView(R.layout.activity_verify_code);
        }
        setStatusBarAndNavigation(R.color.white, R.color.black);
        ButterKnife.bind(this);

        status = getIntent().getIntExtra("status", 0);
        checkFreeVipCode = getIntent().getIntExtra("checkFreeVipCode", 0);
        showFreeMsg = getIntent().getBooleanExtra("showFreeMsg", false);
        this.phoneNumber = getIntent().getStringExtra("phoneNumber");
        TrackSdk.onEvent("login", "sms", "show", "phone_0", TrackParams.instance.getSource());
        initViews();
        // Passes false, so opening the screen sends no SMS; it only resumes the countdown from the
        // stored send time.
        clearInputAndRestart();
    }

    @OnClick(R.id.loginPhoneTimeView)
    public void clickRetryBtn() {
        // Guards the retry click again on top of the binder's debouncing listener.
        if (Utility.isFastClick())
            return;

        loginErrorView.setVisibility(View.GONE);

        // Passing true records the current time as the send time and requests a new code.
        startCountdown(true);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public final void resetCodeView() {
        phoneCodeView.clearCode();
        phoneCodeView.showKeyboardLater();
    }

    /**
     * second counts up in seconds, so 15 shows "45秒" and 60 shows "0秒".
     */
    public final String formatCountdown(Long second) {
        return (60 - second) + "秒";
    }

    public final void hideLoading() {
        // The parent is hidden too, so the loading overlay's container stops covering the screen.
        progressBar.setVisibility(View.GONE);
        ((View) progressBar.getParent()).setVisibility(View.GONE);
    }

    public final void clearInputAndRestart() {
        phoneCodeView.showKeyboardLater();
        startCountdown(false);
    }

    public final void initViews() {
        hideLoading();

        decorView = mActivity.getWindow().getDecorView();
        // Removed in onDestroy; onGlobalLayout relies on decorView being non-null while
        // registered.
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(this);

        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        setStatusMargin(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utility.dpToPx(50)));

        // Numbers of eight characters or fewer, or empty ones, leave tvPhoneNumber with its layout
        // text. Otherwise, characters at indexes 3 to 6 become '*', so 12345678901 shows as
        // 123****8901.
        if (!TextUtils.isEmpty(phoneNumber) && phoneNumber.length() > 8) {
            StringBuilder buffer = new StringBuilder();
            for (int i = 0, len = phoneNumber.length(); i < len; i++) {
                char ch = phoneNumber.charAt(i);
                if (i >= 3 && i <= 6) {
                    buffer.append('*');
                } else {
                    buffer.append(ch);
                }
            }
            SpannableStringBuilder builder = SpannableUtils.colorFrom(AppContext.getApplication(), getString(R.string.verify_code_send_warn, buffer.toString()), 7, getResources().getColor(R.color.color_2E2E2E));
            tvPhoneNumber.setText(builder);
        }

        // Only a complete code triggers submitCode; incomplete updates are ignored.
        phoneCodeView.setListener((isComplete) -> onCodeEntered(isComplete));
    }

    public final void submitCode() {
        // Without a network, a toast is shown and the typed code is left in place.
        if (Utility.isNetworkUnavailable(mActivity)) {
            ToastUtil.showNonEmptyCenterToastMsg(getString(R.string.message_network_error));
            return;
        }
        String unitCode = phoneCodeView.getPhoneCode();
        // An empty code or empty phone number submits nothing and shows no message.
        if (!TextUtils.isEmpty(unitCode)) {
            if (!TextUtils.isEmpty(phoneNumber)) {
                submitPhoneCode(unitCode);
            }
        }
    }

    public final void onCodeEntered(boolean isComplete) {
        if (isComplete) {
            submitCode();
        }
    }

    public final void submitPhoneCode(String code) {
        // The loading view stays up until a callback hides it. In the free-VIP dialog path, that
        // happens only after the dialog is dismissed.
        showLoading();
        if (status == 0) {
            LoginUtils.loginByPasswordResp(phoneNumber, code, new LoginUtils.ApiCallback<User>() {
                @Override
                public void onSuccess(User data) {
                    onLoginSuccess(data);
                }

                @Override
                public void onFailure(ApiErrorMessage errorMessage) {
                    // A failed login shows its message inline in loginErrorView. A failed bind
                    // uses a toast instead.
                    VerifyCodeActivity.this.hideLoading();
                    VerifyCodeActivity.this.resetCodeView();
                    loginErrorView.setVisibility(View.VISIBLE);
                    loginErrorView.setText(errorMessage != null ? errorMessage.getMessage() : getString(R.string.login_fail));
                }

                public void onLoginSuccess(User data) {
                    ToastUtil.showNonEmptyCenterToast("登录成功");
                    // Resets the stored send time that startCountdown reads for this number.
                    VerifyCodeActivity.this.clearSendTime();
                    VerifyCodeActivity.this.resetCodeView();
                    TrackSdk.onEvent("login", "sms", "success", "phone_0", TrackParams.instance.getSource(), data.id, null);
                    // The activity finishes before the event is posted; the event only carries the
                    // code onward.
                    if (checkFreeVipCode != 0) {//有免费VIP
                        VerifyCodeActivity.this.hideLoading();
                        finish();
                        EventBus.getDefault().post(new CheckFreeVipEvent(checkFreeVipCode));
                    } else {
                        FreeVipManager.INSTANCE.checkAndShow(VerifyCodeActivity.this, showFreeMsg, new FreeVipManager.FreeVipCallback() {
                            @Override
                            public void onShow() {

                            }

                            @Override
                            public void onDismiss() {
                                // Posting to the main looper delays hiding and finishing until
                                // after the dismiss callback has returned.
                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.post(() -> finishAfterDismiss());
                            }

                            private void finishAfterDismiss() {
                                VerifyCodeActivity.this.hideLoading();
                                VerifyCodeActivity.this.finish();
                            }
                        });
                    }

                }
            });
        } else {
            LoginUtils.loginByPassword(phoneNumber, code, new LoginUtils.ApiCallback<User>() {
                @Override
                public void onSuccess(User data) {
                    onBindSuccess(data);
                }

                public void onBindSuccess(User user) {
                    VerifyCodeActivity.this.hideLoading();
                    ToastUtil.showNonEmptyCenterToast("绑定成功");
                    VerifyCodeActivity.this.clearSendTime();
                    VerifyCodeActivity.this.resetCodeView();
                    VerifyCodeActivity.this.finish();
                }

                @Override
                public void onFailure(ApiErrorMessage errorMessage) {
                    VerifyCodeActivity.this.hideLoading();
                    VerifyCodeActivity.this.resetCodeView();
                    ToastUtil.showNonEmptyCenterToast(errorMessage != null ? errorMessage.getMessage() : getString(R.string.bind_fail));
                    // A null error gives code 0. Only 403 closes the screen; any other failure
                    // keeps it open for another try.
                    int code =errorMessage != null ? errorMessage.getCode() : 0;
                    if (code==403){
                        finish();
                    }
                }
            });
        }
    }

    public final void sendCode() {
        // Runs on an io thread via requestCodeAsync. A failure disposes the countdown, so
        // doOnCancel re-enables the retry button at once.
        LoginUtils.sendSmsCode(mActivity, phoneNumber, status, new LoginUtils.LoginCallback() {
            @Override
            public void onSuccess() {
                VerifyCodeActivity.this.hideLoading();
            }

            @Override
            public void onFailed(String msg) {
                VerifyCodeActivity.this.hideLoading();
                if (countdownDisposable != null && !countdownDisposable.isDisposed()) {
                    countdownDisposable.dispose();
                }
            }
        });
    }

    public final void clearSendTime() {
        Preferences.getInstance(mActivity).resetPhoneRequestCodeTime(phoneNumber);
    }

    public final void startCountdown(boolean needSendRequest) {

        // Only a real send updates the stored time, so reopening the screen within the minute
        // resumes the wait instead of restarting it.
        if (needSendRequest)
            Preferences.getInstance(mActivity).setPhoneRequestCodeTimeNow(phoneNumber);

        long totalSecond = 60;

        long diff = System.currentTimeMillis() - Preferences.getInstance(mActivity).getPhoneRequestCodeTime(phoneNumber);

        long elapsedSeconds = diff / 1000;

        // A negative value (clock moved back) or 59 seconds or more falls back to a full
        // countdown.
        if (elapsedSeconds < 0 || elapsedSeconds >= totalSecond - 1) {
            elapsedSeconds = 0;
        }

        // The count includes both end points. At 20 seconds elapsed, 41 ticks run from 20 to 60,
        // showing 40秒 down to 0秒. With nothing elapsed, 61 ticks show 60秒 to 0秒.
        totalSecond = totalSecond - elapsedSeconds + 1;

        // The initial delay is 0, so the first tick, and its text, shows immediately. The handlers
        // run on the main thread because they touch views.
        countdownDisposable = Flowable.intervalRange(elapsedSeconds, totalSecond, 0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext((second) -> showCountdown(second))
                .doOnComplete(() -> onCountdownFinished())
                .doOnCancel(() -> onCountdownCancelled())
                .doOnSubscribe(subscription -> onCountdownSubscribed(needSendRequest, subscription))
                .subscribe();

        if (!needSendRequest)
            return;

        // With no number, the countdown still runs, but no request is made.
        if (TextUtils.isEmpty(phoneNumber))
            return;

        // The emitter is never signalled. The chain only moves the sendCode call onto an io
        // thread, and the disposable lets onDestroy cancel it.
        sendDisposable = Observable.create(emitter -> requestCodeAsync(emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe();
    }

    private void requestCodeAsync(ObservableEmitter emitter) {
        sendCode();
    }

    /**
     * The retry view is disabled for the whole countdown. The loading view appears only when a
     * code is actually being sent.
     */
    private void onCountdownSubscribed(boolean needSendRequest, Subscription subscription) {
        tvPhoneTime.setEnabled(false);
        tvPhoneTime.setTextColor(getResources().getColor(R.color.color_AAAAAA));
        if (needSendRequest)
            showLoading();
    }

    /**
     * The cancel and complete handlers both restore the same enabled retry state.
     */
    private void onCountdownCancelled() {
        hideLoading();
        tvPhoneTime.setEnabled(true);
        tvPhoneTime.setText(getString(R.string.verify_code_retry));
        tvPhoneTime.setTextColor(mActivity.getResources().getColor(R.color.color_2E2E2E));
    }

    private void onCountdownFinished() {
        hideLoading();
        tvPhoneTime.setEnabled(true);
        tvPhoneTime.setText(getString(R.string.verify_code_retry));
        tvPhoneTime.setTextColor(mActivity.getResources().getColor(R.color.color_2E2E2E));
    }

    private void showCountdown(Long second) {
        tvPhoneTime.setEnabled(false);
        tvPhoneTime.setText(formatCountdown(second));
        tvPhoneTime.setTextColor(getResources().getColor(R.color.color_AAAAAA));
    }

    public final void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        ((View) progressBar.getParent()).setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Both streams are disposed so their main-thread callbacks cannot touch views after
        // destruction.
        if (countdownDisposable != null && !countdownDisposable.isDisposed()) {
            countdownDisposable.dispose();
        }

        if (sendDisposable != null && !sendDisposable.isDisposed()) {
            sendDisposable.dispose();
        }

        // 移除布局监听
        if (null != decorView) {
            decorView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            decorView = null;
        }
    }

    @Override
    public void onGlobalLayout() {
        Rect rectangle = new Rect();
        // The visible frame excludes the area covered by the soft keyboard, so the height
        // difference approximates the keyboard's height.
        decorView.getWindowVisibleDisplayFrame(rectangle);
        int visibleHeight = rectangle.height();
        int screenHeight = decorView.getHeight();
        // 外部空白区域高度
        int heightDiff = screenHeight - visibleHeight;

        // For example, with a 2000 px root, an 800 px keyboard gives a difference of 800, which is
        // at least 500, so the bottom margin becomes 800 px. The top margin stays 75 dp in both
        // cases.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        //这里需要动态修改布局
        //高度差不小于根布局高度的1/4时视为键盘弹出
        if (heightDiff >= decorView.getRootView().getHeight() / 4) { // decorView 根布局的高度
            //键盘弹出，设置布局到上方
            layoutParams.setMargins(Utility.dpToPx(0), Utility.dpToPx(75), Utility.dpToPx(0), heightDiff);
        } else {
            //键盘隐藏，恢复布局
            layoutParams.setMargins(Utility.dpToPx(0), Utility.dpToPx(75), Utility.dpToPx(0), Utility.dpToPx(0));
        }
        // Setting params requests another layout, which calls this again: only a change is applied.
        ViewGroup.MarginLayoutParams current = (ViewGroup.MarginLayoutParams) contentLayout.getLayoutParams();
        if (current.height == layoutParams.height && current.topMargin == layoutParams.topMargin && current.bottomMargin == layoutParams.bottomMargin) {
            return;
        }
        contentLayout.setLayoutParams(layoutParams);
    }
}
