/*
 * Reformats one EditText's text on every change. afterTextChanged keeps only the digits and cuts
 * them to eleven. It puts the group spaces back in and writes the result back only when it differs
 * from the text. It then updates the optional clear view and validity listener, which may be set
 * at any time after construction.
 */
package com.lorvevia.ergedd.view.login;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

/**
 * Formats a mainland mobile number as it is typed into groups 3-4-4 ("138 0013 8000"), shows the
 * clear view while there is text, and reports whether the input holds a whole 11-digit number.
 * Readers strip the spaces again.
 */
public class PhoneNumberWatcher implements TextWatcher {

    public interface OnValidChangedListener {
        void onValidChanged(boolean valid);
    }

    public static final int PHONE_LENGTH = 11;

    public final EditText editText;
    public View clearView;
    public OnValidChangedListener onValidChangedListener;
    /**
     * True only while afterTextChanged rewrites the text itself, so the nested callback that
     * replace fires returns at once instead of formatting again.
     */
    public boolean formatting;

    public PhoneNumberWatcher(EditText editText) {
        this.editText = editText;
    }

    public void setClearView(View clearView) {
        this.clearView = clearView;
    }

    public void setOnValidChangedListener(OnValidChangedListener listener) {
        this.onValidChangedListener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (formatting) {
            return;
        }
        // Digits are taken from the whole text, so a pasted "+86 138..." keeps the 86 and
        // "8613800138000" is cut to "86138001380".
        String digits = s.toString().replaceAll("\\D", "");
        if (digits.length() > PHONE_LENGTH) {
            digits = digits.substring(0, PHONE_LENGTH);
        }
        StringBuilder formatted = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            // Spaces go before the 4th and 8th digits, so "13800138" becomes "138 0013 8".
            if (i == 3 || i == 7) {
                formatted.append(' ');
            }
            formatted.append(digits.charAt(i));
        }
        if (!formatted.toString().equals(s.toString())) {
            formatting = true;
            s.replace(0, s.length(), formatted);
            formatting = false;
            // The cursor goes to the end after each rewrite, even when the edit was made in the
            // middle.
            editText.setSelection(s.length());
        }
        if (clearView != null) {
            // INVISIBLE rather than GONE keeps the clear view's space in the layout when the field
            // is empty.
            clearView.setVisibility(digits.isEmpty() ? View.INVISIBLE : View.VISIBLE);
        }
        if (onValidChangedListener != null) {
            // Called on every change, not only when validity flips, so the listener may see the
            // same value many times.
            onValidChangedListener.onValidChanged(digits.length() == PHONE_LENGTH);
        }
    }
}
