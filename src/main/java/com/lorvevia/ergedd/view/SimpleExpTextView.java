/*
 * Cuts its text to a fixed number of lines and ends it with an ellipsis and an optional colored
 * expand label. It finds the cut by building a DynamicLayout at the view's content width. Each
 * setText stores the raw text and the buffer type, then hands the shortened version to the
 * superclass. A one-shot global layout listener repeats that pass after the first layout, when the
 * width is known. The cut is first chosen by counting characters, then refined by measuring pixel
 * widths with the view's paint.
 */
package com.lorvevia.ergedd.view;

import android.content.Context;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;

import androidx.appcompat.widget.AppCompatTextView;

public class SimpleExpTextView extends AppCompatTextView {

    /**
     * Stays null until initDefaults fills it in, so orEmpty and lengthOf treat null as empty
     * wherever the suffix is measured.
     */
    public String ellipsis;
    public String expandLabel;
    public String separator = " ";
    public boolean showExpandLabel = true;
    /**
     * Independent of TextView's own max-lines setting; it must be at least 1, because line
     * maxLines - 1 is read when the text is cut.
     */
    public int maxLines = 3;
    public int expandColor = 0xffbdbdbd;
    public BufferType bufferType = BufferType.NORMAL;
    /**
     * Line count of the full, uncut text from the last pass, or -1 before any layout was built.
     */
    public int lineCount = -1;
    public int layoutWidth = 0;
    /**
     * Fallback width set through setInnerWidth; it is used only when the view has no usable layout
     * width and zero width, and padding is subtracted from it.
     */
    public int innerWidth = 0;
    public TextPaint paint;
    /**
     * The full text from the last setText, kept so each pass cuts from the original rather than
     * from the already shortened display text.
     */
    public CharSequence text;
    public Layout layout;

    public SimpleExpTextView(Context context) {
        super(context);
        initDefaults();
    }

    public SimpleExpTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDefaults();
    }

    public SimpleExpTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDefaults();
    }

    public final String orEmpty(String string) {
        return string == null ? "" : string;
    }

    public final int lengthOf(String string) {
        return string == null ? 0 : string.length();
    }

    public final void initDefaults() {
        if (TextUtils.isEmpty(ellipsis)) {
            ellipsis = "...";
        }
        if (TextUtils.isEmpty(expandLabel)) {
            expandLabel = "全文";
        }
        // The width is usually zero during construction, so the cut is redone once after the first
        // layout; removing the listener first stops it from running on every later layout.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                setTextSuper(getNewTextByConfig(), bufferType);
            }
        });
    }

    /*
     * 因为\n在ui上实质是占一行，故在情况line >= maxLines 却line < maxLines + \n 时：
     * 若不删除\n，就会出现 xxx...
     *                ↑
     *         余留的\n符号
     *
     * 且用户看起来字符串和ellipsis的中间并不是空的一行，而是什么都不存在的
     * 故删除尾部换行符
     */
    public final String trimTrailingNewlines(CharSequence charSequence) {
        String str = charSequence.toString();
        // Strips every trailing newline, so "ab\n\n" becomes "ab" and a string of only newlines
        // becomes empty.
        while (str.endsWith("\n")) {
            str = str.substring(0, str.length() - 1);
        }
        return str;
    }

    private CharSequence getNewTextByConfig() {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        layout = getLayout();
        if (layout != null) {
            layoutWidth = layout.getWidth();
        }
        // Width sources in order: the current layout's width, then the view width minus padding,
        // then innerWidth minus padding; if none is known, the text is shown whole until the
        // layout pass.
        if (layoutWidth <= 0) {
            if (getWidth() == 0) {
                if (innerWidth == 0) {
                    return text;
                } else {
                    layoutWidth = innerWidth - getPaddingLeft() - getPaddingRight();
                }
            } else {
                layoutWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            }
        }
        paint = getPaint();
        lineCount = -1;
        layout = new DynamicLayout(text, paint, layoutWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
        lineCount = layout.getLineCount();
        if (lineCount <= maxLines) {
            return text;
        } else {
            int end = getValidLayout().getLineEnd(maxLines - 1);
            int start = getValidLayout().getLineStart(maxLines - 1);
            int lineEndIndex = end;
            // Reserves room by character count: the default "...", the two-character label and the
            // one-space separator take off 6 characters; the reservation is kept only if the cut
            // stays after the line start.
            end = lineEndIndex - (lengthOf(ellipsis) + (showExpandLabel ? lengthOf(expandLabel) + lengthOf(separator) : 0));
            if (end > start) {
                lineEndIndex = end;
            }
            // Pixels still free on the last line after the kept text; adding 0.5 before the int
            // cast rounds to the nearest pixel, so 40.6 becomes 41.
            int lineEndRightOffset = getValidLayout().getWidth() - (int) (paint.measureText(text.subSequence(start, lineEndIndex).toString()) + 0.5);
            float totalEllipsisAndExpandWidth = paint.measureText(orEmpty(ellipsis) + (showExpandLabel ? (orEmpty(expandLabel) + orEmpty(separator)) : ""));
            int newlineEndIndex;
            // If the free room is larger than the suffix width, characters are added one at a time
            // until the next one no longer fits beside the suffix or the text ends; i - 1 is the
            // last count that fit.
            if (lineEndRightOffset > totalEllipsisAndExpandWidth) {
                // extend the cut point while the extra characters still fit next to the ellipsis
                int i = 0;
                while (true) {
                    i++;
                    int currIndex = lineEndIndex + i;

                    if (currIndex > text.length() || (lineEndRightOffset <= ((int) (paint.measureText(text.subSequence(lineEndIndex, currIndex).toString()) + 0.5)) + totalEllipsisAndExpandWidth)) {
                        break;
                    }
                }
                newlineEndIndex = (i - 1) + lineEndIndex;
            } else {
                // move the cut point back until the ellipsis fits
                int dvalue = 0;
                // Equal widths keep the cut as it is; otherwise characters are removed one by one
                // until the freed width plus the free room covers the suffix, stopping at the line
                // start.
                if (lineEndRightOffset < totalEllipsisAndExpandWidth) {
                    while (true) {
                        dvalue--;
                        int currIndex = lineEndIndex + dvalue;
                        if (currIndex <= start || ((int) (paint.measureText(text.subSequence(currIndex, lineEndIndex).toString()) + 0.5)) + lineEndRightOffset >= totalEllipsisAndExpandWidth) {
                            break;
                        }
                    }
                }
                newlineEndIndex = dvalue + lineEndIndex;
            }

            // Trailing newlines are dropped from the kept part so the ellipsis sits right after
            // the visible text instead of on an empty line.
            SpannableStringBuilder builder = new SpannableStringBuilder(trimTrailingNewlines(text.subSequence(0, newlineEndIndex))).append(ellipsis);
            if (showExpandLabel) {
                builder.append(orEmpty(separator) + orEmpty(expandLabel));
                // Only the label is colored; the separator before it keeps the normal text color.
                builder.setSpan(new ForegroundColorSpan(expandColor), builder.length() - lengthOf(expandLabel), builder.length(), 33);
            }
            return builder;
        }
    }

    /**
     * Prefers the DynamicLayout built for the full text in the current pass over the view's own
     * layout, which holds the shortened text.
     */
    private Layout getValidLayout() {
        return layout == null ? getLayout() : layout;
    }

    /**
     * Skips the override below, so the shortened text is not stored as the original and cut a
     * second time.
     */
    public final void setTextSuper(CharSequence charSequence, BufferType bufferType) {
        super.setText(charSequence, bufferType);
    }

    public void setInnerWidth(int width) {
        this.innerWidth = width;
    }

    /**
     * Every outside text change goes through the cut; later changes to maxLines, the labels or the
     * color take effect only on the next setText or the pending first layout pass.
     */
    @Override
    public void setText(CharSequence charSequence, BufferType bufferType) {
        text = charSequence;
        this.bufferType = bufferType;
        setTextSuper(getNewTextByConfig(), bufferType);
    }
}
