/*
 * Keeps the panel's submit button in step with the edit box. On each text change, empty text
 * disables the button, labels it confirm and tints it color_B2B6C0. Any other text enables it,
 * labels it submit and tints it color_42ADB2.
 */
package com.lorvevia.ergedd.ui.phone.player

import android.graphics.drawable.GradientDrawable
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import com.lorvevia.ergedd.R

internal class FixSubtitleTextWatcher(
    private val layout: FixSubtitleLayout,
    private val editText: EditText
) : TextWatcher {
    /**
     * Only onTextChanged does any work. The other two callbacks are empty.
     */
    override fun afterTextChanged(s: Editable?) {
    }

    override fun beforeTextChanged(
        s: CharSequence?,
        start: Int,
        count: Int,
        after: Int
    ) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        if (s.isNullOrEmpty()) {
            layout.tvSubmitFix.isEnabled = false
            layout.tvSubmitFix.setText(R.string.confirm)
            (layout.tvSubmitFix.background as GradientDrawable).setTint(
                editText.context.resources.getColor(
                    R.color.color_B2B6C0
                )
            )
        } else {
            layout.tvSubmitFix.isEnabled = true
            layout.tvSubmitFix.setText(R.string.submit)
            (layout.tvSubmitFix.background as GradientDrawable).setTint(
                editText.context.resources.getColor(
                    R.color.color_42ADB2
                )
            )
        }
    }
}
