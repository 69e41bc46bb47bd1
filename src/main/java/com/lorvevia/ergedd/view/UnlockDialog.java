/*
 * Guards an action with a multiplication question: two random single digits whose product has two
 * digits. The answer is typed on a ten-key pad, tens digit first, then ones digit. A correct
 * answer marks success, calls the unlock click listener and closes the dialog; a wrong key shakes
 * the dialog and draws a new question. A same-day skip toggle stores today's date in Preferences,
 * so a later construction on that day skips the dialog and calls onAutoUnlocked. Tracking events
 * report right, wrong, cancel and toggle clicks.
 */
package com.lorvevia.ergedd.view;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.IntDef;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorvevia.ergedd.Preferences;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.util.DateUtils2;
import com.lorvevia.ergedd.util.DisplayUtils;
import com.lorvevia.ergedd.util.Utility;
import com.lorvevia.track.TrackSdk;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class UnlockDialog extends Dialog {

    @IntDef(value = {ScreenMode.VERTICAL, ScreenMode.HORIZONTAL})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ScreenMode {
        int VERTICAL = 1;
        // Shifting 1 left once makes HORIZONTAL equal 2.
        int HORIZONTAL = ScreenMode.VERTICAL << 1;
    }

    public Context context;
    public String trackPage;

    @BindView(R.id.unlock_question_before)
    CommonTextView question_before;
    @BindView(R.id.unlock_question_last)
    CommonTextView question_last;
    @BindView(R.id.unlock_input)
    CommonTextView input;
    @BindViews({R.id.number_0, R.id.number_1, R.id.number_2, R.id.number_3, R.id.number_4, R.id.number_5, R.id.number_6, R.id.number_7, R.id.number_8, R.id.number_9})
    CommonTextView[] number_array;

    @BindView(R.id.unlock_no_show_btn)
    ImageView noShowImage;
    @BindView(R.id.unlock_no_show_layout)
    LinearLayout noShowLayout;
    @BindView(R.id.tip_text)
    CommonTextView tipText;
    @BindView(R.id.title)
    CommonTextView title;
    @BindView(R.id.root)
    View root;
    @BindView(R.id.close)
    ImageView closeView;
    public View.OnClickListener unlockClickListener = null;
    public UnlockListener listener = null;
    public int dialogWidth = 0;
    /**
     * Set by generateQuestion from the product's digits, so 7 × 8 = 56 gives a tens digit of 5 and
     * a ones digit of 6.
     */
    public int tensDigit = -1;
    public int onesDigit = -1;
    /**
     * answeredCorrectly stops dismiss from recording a cancel event; unlockSucceeded stops dismiss
     * from clearing the same-day skip flag.
     */
    public boolean answeredCorrectly = false;
    public boolean unlockSucceeded = false;

    public UnlockDialog(Context context, String title, String tipText, View.OnClickListener unlockClickListener, UnlockListener listener, String trackPage) {

        // Uses no dismiss listener and lets a touch outside the dialog cancel it.
        this(context, title, tipText, unlockClickListener, null, listener, trackPage, true);
    }

    public UnlockDialog(Context context, String title, String tipText, View.OnClickListener unlockClickListener,
                        OnDismissListener dismissListener, UnlockListener listener, String trackPage, boolean canceledOnTouchOutside) {
        // The constructor shows the dialog itself, unless the same-day skip applies; then it
        // returns before show and the dialog stays hidden.
        super(context);

        this.context = context;
        this.trackPage = trackPage;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(canceledOnTouchOutside);
        setContentView(R.layout.view_unlock_dialog);
        // The window and its attributes are kept so show can apply the width after the dialog
        // becomes visible.
        dialogWindow = getWindow();
        if (dialogWindow != null) {
            windowParams = dialogWindow.getAttributes();
        }

        this.unlockClickListener = unlockClickListener;
        this.dismissListener = dismissListener;
        this.listener = listener;
        // Binding must come after setContentView and before the view fields below are used.
        ButterKnife.bind(this);

        if (TextUtils.isEmpty(tipText)) {
            this.tipText.setVisibility(View.GONE);
        } else {
            this.tipText.setText(tipText);
            this.tipText.setVisibility(View.VISIBLE);
        }
        int defaultScreenWidth = DisplayUtils.getDefaultScreenWidth();
        int defaultScreenHeight = DisplayUtils.getDefaultScreenHeight();

        dialogWidth = Math.min(defaultScreenHeight, defaultScreenWidth);
        this.title.setText(title);
        // 随机生成题目
        generateQuestion();
        bindNumberButtons();

        // Auto-unlock needs both the day flag and a stored date equal to today as yyyy-MM-dd; a
        // set flag with an older or empty date is cleared, and the dialog is shown.
        String date = Preferences.getInstance(getContext()).getUnlockDialogShow();
        boolean dayShowUnlock = Preferences.getInstance(getContext()).isDayShowUnlock();
        String curDate = DateUtils2.formatTimestamp(System.currentTimeMillis(), "yyyy-MM-dd");
        if (dayShowUnlock) {
            if (!TextUtils.isEmpty(date) && date.equals(curDate)) {
                TrackSdk.onEvent("function_click", "calculator.noshow.success", null, null, trackPage);
                if (this.listener != null) {
                    this.listener.onAutoUnlocked();
                }
                return;
            } else {
                Preferences.getInstance(getContext()).setUnlockDialogShow("");
                Preferences.getInstance(getContext()).setDayShowUnlock(false);
            }
        }

        show();
    }

    public DialogInterface.OnDismissListener dismissListener;

    @OnClick(R.id.close)
    public void closeClick() {
        dismiss();
    }

    @Override
    public void dismiss() {
        if (isShowing()) {
            super.dismiss();
            boolean dayShowUnlock = Preferences.getInstance(getContext()).isDayShowUnlock();
            // Closing without a correct answer turns the day flag off, so the same-day skip lasts
            // only once the question has been answered.
            if (!unlockSucceeded && dayShowUnlock) {
                Preferences.getInstance(getContext()).setDayShowUnlock(false);
            }
            if (dismissListener != null) {
                dismissListener.onDismiss(this);
            }
            // After a correct answer, closing records no cancel event.
            if (!answeredCorrectly) {
                trackEvent("cancel");
            }
        }
    }


    public final void bindNumberButtons() {
        // The loop variable shadows the array's name; each key reads its own label to get its
        // digit, so every key's text must parse as an integer.
        for (CommonTextView number_array : number_array) {
            number_array.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Utility.handleKeyClick(view);
                    CommonTextView textView = (CommonTextView) view;
                    // The pressed key's digit comes from its visible text, so "7" yields 7.
                    int numberValue = Integer.parseInt(textView.getText().toString());

                    // Empty input means this key is checked against the tens digit; otherwise it
                    // is checked against the ones digit.
                    if (TextUtils.isEmpty(input.getText())) {
                        // 第一次按下按键，按下正确时，显示当前数字
                        if (numberValue == tensDigit) {
                            input.setText(String.valueOf(numberValue));
                        } else {
                            // 第一次按下按键，按下错误时，重置输入
                            trackEvent("wrong");
                            resetInput();
                        }
                    } else {
                        // 第二次按下按键，判断是否正确
                        if (numberValue == onesDigit) {
                            input.setText(input.getText() + String.valueOf(onesDigit));
                            // 标记是否解锁成功
                            answeredCorrectly = true;
                            unlockSucceeded = true;
                            // 执行解锁成功逻辑
                            if (unlockClickListener != null) {
                                // The right event is recorded only when an unlock listener is set;
                                // the dialog closes either way.
                                trackEvent("right");
                                unlockClickListener.onClick(view);
                            }
                            // answeredCorrectly and unlockSucceeded are already true here, so this
                            // close records no cancel event and keeps the day flag.
                            dismiss();
                        } else {
                            // 第二次按下按键，按下错误时，重置输入
                            trackEvent("wrong");
                            resetInput();
                        }
                    }
                }
            });
        }
    }

    public final void generateQuestion() {

        // Each factor is 0 to 9, so the loop ends with a product from 10 to 81; any draw with 0 or
        // 1 as a factor is repeated.
        int num1 = 0;
        int num2 = 0;

        // 乘积小于10时重新生成
        while (num1 * num2 < 10) {
            num1 = (int) (Math.random() * 10);
            num2 = (int) (Math.random() * 10);
        }

        // 始终让第一个数字不大于第二个数字
        if (num1 > num2) {
            int temp = num1;
            num1 = num2;
            num2 = temp;
        }

        int product = num1 * num2;
        tensDigit = product / 10; // 十位数
        onesDigit = product % 10; // 个位数

        // 显示问题
        question_before.setText(num1 + "");// 第一个数字
        question_last.setText(num2 + "");// 第二个数字

    }

    /**
     * Any wrong key throws away a half-entered answer and replaces the question, so the same
     * question cannot be retried.
     */
    public final void resetInput() {
        input.setText("");

        // 执行抖动动画
        shakeDialog();

        // 同时重置十位数个位数状态
        tensDigit = -1;
        onesDigit = -1;

        // 生成新的问题
        generateQuestion();
    }

    public void shakeDialog() {
        // The values are x offsets that swing ±25, shrink, and end at 0, so the dialog returns to
        // its place.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(root, "translationX", 0, 25, -25, 25, -25, 15, -15, 6, -6, 0);
        objectAnimator.start();
    }

    public final void trackEvent(String key) {
        // With no track page, the calculator click events are skipped; the other TrackSdk calls in
        // this class still pass trackPage as it is.
        if (this.trackPage == null) {
            return;
        }
        TrackSdk.onEvent("function_click", "calculator.click", key, null, this.trackPage);
    }

    @OnClick(R.id.unlock_no_show_btn)
    public void onViewClicked() {

        // Flips the day flag: turning it on stores today's date, turning it off clears the date,
        // and the button's selected state follows the new value.
        boolean isShowBefore = Preferences.getInstance(getContext()).isDayShowUnlock();

        if (!isShowBefore) {
            Preferences.getInstance(getContext()).setDayShowUnlock(true);
            noShowImage.setSelected(true);
            String date = DateUtils2.formatTimestamp(System.currentTimeMillis(), "yyyy-MM-dd");
            Preferences.getInstance(getContext()).setUnlockDialogShow(date);
        } else {
            Preferences.getInstance(getContext()).setDayShowUnlock(false);
            noShowImage.setSelected(false);
            Preferences.getInstance(getContext()).setUnlockDialogShow("");
        }

        // 当天不再打开 1，否则0
        TrackSdk.onEvent("function_click", "calculator.noshow.click", !isShowBefore ? "1" : "0", null, trackPage);
    }

    /**
     * Tapping the root view closes the dialog, which counts as a cancel unless the question was
     * already answered.
     */
    @OnClick(R.id.root)
    public void rootClick() {
        dismiss();
    }

    /**
     * The cast assumes an Activity context; the width and transparent background are applied after
     * super.show, and onShown fires only when the dialog really appears.
     */
    @Override
    public void show() {
        // only show while the hosting Activity is still alive
        if (context != null && !((Activity) context).isFinishing()) {
            if (isShowing()) {
                return;
            }
            super.show();
            if (windowParams != null && dialogWindow != null) {
                windowParams.width = dialogWidth;
                dialogWindow.setAttributes(windowParams);
                dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
            }
            if (listener != null) {
                listener.onShown();
            }
        }
    }

    public WindowManager.LayoutParams windowParams;
    public Window dialogWindow;

    /**
     * onShown follows a real display; onAutoUnlocked is called from the constructor, in place of
     * showing, when the same-day skip applies.
     */
    public interface UnlockListener {
        void onShown();

        void onAutoUnlocked();
    }
}
