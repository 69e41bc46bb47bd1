/*
 * A TypefaceSpan that puts a given Typeface on the paint for both drawing and measuring.
 * applyTypeface fakes bold or italic when the paint's old typeface had that style and the new one
 * lacks it.
 */
package com.lorvevia.ergedd.view;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

public class CustomTypefaceSpan extends TypefaceSpan
{

    public final Typeface typeface;

    public CustomTypefaceSpan(String family, Typeface type)
    {
        super(family);
        typeface = type;
    }

    @Override
    public void updateDrawState(TextPaint ds)
    { applyTypeface(ds, typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint)
    {
        applyTypeface(paint, typeface);
    }

    public static void applyTypeface(Paint paint, Typeface typeface)
    {
        Typeface old = paint.getTypeface();
        // With no previous typeface the old style is 0, so nothing is faked.
        int oldStyle = old == null ? 0 : old.getStyle();
        // Keeps the styles of the old typeface that the new one lacks. Example: old BOLD_ITALIC
        // and new ITALIC leave BOLD, which turns on fake bold.
        int newStyle = oldStyle & ~typeface.getStyle();
        if ((newStyle & Typeface.BOLD) != 0)
        {
            paint.setFakeBoldText(true);
        }
        if ((newStyle & Typeface.ITALIC) != 0)
        {
            // A negative skew slants the glyphs to imitate italic.
            paint.setTextSkewX(-0.25f);
        }
        paint.setTypeface(typeface);
    }
}
