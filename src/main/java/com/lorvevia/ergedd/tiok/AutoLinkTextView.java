/*
 * A text view that sets up link detection in its constructors, so text given to it afterwards
 * shows tappable web links with no extra calls.
 */
package com.lorvevia.ergedd.tiok;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView that turns web addresses in its text into tappable links.
 */
public class AutoLinkTextView extends AppCompatTextView {

    public AutoLinkTextView(Context context) {
        this(context, null);
    }

    public AutoLinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAutoLinkMask(Linkify.WEB_URLS);
        // Without LinkMovementMethod the detected links would be styled but would not respond to
        // taps.
        setMovementMethod(LinkMovementMethod.getInstance());
    }
}
