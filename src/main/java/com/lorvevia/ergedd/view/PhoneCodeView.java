/*
 * Shows a six-character verification-code entry. A nearly invisible EditText receives the typing,
 * and after each change the text is spread over six CommonTextView boxes, one character per box,
 * with the next empty box highlighted. The CodeCompleteListener is told after every change whether
 * at least six characters are present. The layout, horizontal or not, is chosen by screen size
 * before initViews looks up the views.
 */
package com.lorvevia.ergedd.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.blankj.utilcode.util.KeyboardUtils;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.util.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * This view is its own TextWatcher on codeEditText, so each edit runs onTextChanged and then
 * afterTextChanged.
 */
public class PhoneCodeView extends ConstraintLayout implements TextWatcher {

    public CommonTextView firstCode;
    public CommonTextView secondCode;
    public CommonTextView thirdCode;
    public CommonTextView fourthCode;
    public CommonTextView fifthCode;
    public CommonTextView sixthCode;
    public EditText codeEditText;
    /**
     * Holds the six boxes in display order; fillCodeViews maps character i to index i.
     */
    public List<TextView> codeViews;
    public CodeCompleteListener listener;

    public PhoneCodeView(Context context) {
        this(context, null);
    }

    public PhoneCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhoneCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (DeviceUtils.isLargeScreen(context)) {
            LayoutInflater.from(context).inflate(R.layout.login_phone_code_check_layout_horizontal,this,true);
        } else {
            LayoutInflater.from(context).inflate(R.layout.login_phone_code_check_layout,this,true);
        }
        initViews();
    }

    public final void initViews() {
        firstCode = findViewById(R.id.firstCode);
        secondCode = findViewById(R.id.secondCode);
        thirdCode = findViewById(R.id.threeCode);
        fourthCode = findViewById(R.id.fourCode);
        fifthCode = findViewById(R.id.fiveCode);
        sixthCode = findViewById(R.id.sixCode);
        codeEditText = findViewById(R.id.codeEt);
        // A text size of 0.01f keeps the typed characters practically invisible, so only the boxes
        // show the code.
        codeEditText.setTextSize(0.01f);

        codeViews = new ArrayList<>();
        codeViews.add(firstCode);
        codeViews.add(secondCode);
        codeViews.add(thirdCode);
        codeViews.add(fourthCode);
        codeViews.add(fifthCode);
        codeViews.add(sixthCode);

        codeEditText.addTextChangedListener(this);

        disableDoubleTap();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Reads the whole field rather than the changed range. The listener is called on every
        // change, so it can receive true repeatedly while the length stays at six or more.
        String code = codeEditText.getText().toString();
        if (code.length() >= 6) {
            if (listener != null) {
                listener.onCompleteChanged(true);
            }
        } else {
            if (listener != null) {
                listener.onCompleteChanged(false);
            }
        }
        fillCodeViews(code);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // With any text present, long-press and the cursor are turned off; they come back once the
        // field is empty.
        if (codeEditText.getText().toString().length() > 0) {
            codeEditText.setLongClickable(false);
            codeEditText.setCursorVisible(false);
        } else {
            codeEditText.setLongClickable(true);
            codeEditText.setCursorVisible(true);
        }
    }

    public void clearCode() {
        codeEditText.setText("");
    }

    /**
     * Clears every box and highlights only the first, marking it as the next to fill.
     */
    public final void resetCodeViews() {
        if (codeViews != null && codeViews.size() > 0) {
            for (int i = 0; i < codeViews.size(); i++) {
                TextView tv = codeViews.get(i);
                if (i == 0) {
                    tv.setBackground(getResources().getDrawable(R.drawable.verify_code_selected_bg));
                } else {
                    tv.setBackground(getResources().getDrawable(R.drawable.verify_code_bg));
                }
                tv.setText("");
            }
        }
    }

    /**
     * With empty text it falls back to resetCodeViews. Otherwise, for code "123", boxes 0 to 2
     * show "1", "2" and "3" on the normal background, box 3 gets the selected background, and
     * boxes 4 and 5 stay empty and normal. Characters beyond the sixth are never shown.
     */
    public final void fillCodeViews(String code) {
        if (TextUtils.isEmpty(code)) {
            resetCodeViews();
            return;
        }
        boolean isNext = false;
        for (int i = 0; i < codeViews.size(); i++) {
            if (code.length() >= i + 1) {
                codeViews.get(i).setText(code.substring(i, i + 1));
                codeViews.get(i).setBackground(getResources().getDrawable(R.drawable.verify_code_bg));
            } else {
                if (!isNext) {
                    codeViews.get(i).setBackground(getResources().getDrawable(R.drawable.verify_code_selected_bg));
                    isNext = true;
                } else {
                    codeViews.get(i).setBackground(getResources().getDrawable(R.drawable.verify_code_bg));
                }
                codeViews.get(i).setText("");
            }
        }
    }

    public String getPhoneCode() {
        return codeEditText.getText().toString();
    }

    public void showKeyboardLater() {
        // Opens the keyboard 400 ms after the call rather than at once.
        postDelayed(this::showKeyboard,400);
    }

    private void showKeyboard() {
        KeyboardUtils.showSoftInput(codeEditText);
    }

    public void hideKeyboardLater() {
        // Posted, so the keyboard is hidden on the next pass of the UI queue.
        post(this::hideKeyboard);
    }

    private void hideKeyboard() {
        KeyboardUtils.hideSoftInput(codeEditText);
    }

    public void setListener(CodeCompleteListener listener) {
        this.listener = listener;
    }

    public final void disableDoubleTap() {
        new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(final MotionEvent e) {
                return true;
            }
        });
    }

    public interface CodeCompleteListener {
        void onCompleteChanged(boolean isComplete);
    }
}
