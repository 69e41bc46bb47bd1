/*
 * Makes each space-separated word of a TextView clickable and passes taps to one static
 * SpanClickListener shared by all spans. highlightWords cuts the trimmed text at every space and
 * attaches a new span from createWordSpan to each piece. A tap reads the view's selection range,
 * strips some punctuation and forwards the word with its offsets. Taps and drawing reach a
 * listener only after setOnWordClickListener is called, and a later call replaces the listener for
 * every existing span.
 */
package com.lorvevia.ergedd.util;

import android.graphics.Color;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.lorvevia.ergedd.ui.phone.adapter.listener.SpanClickListener;

import java.util.ArrayList;
import java.util.List;

public abstract class WordSpanUtils {


    public static SpanClickListener wordClickListener;

    public static ClickableSpan createWordSpan() {
        return new ClickableSpan() {
            @Override
            public void onClick(View v) {
                Utility.preventRepeatedClick(v);
                TextView tv = (TextView) v;
                int start = tv.getSelectionStart();
                int end = tv.getSelectionEnd();
                // Both selection ends must be non-negative. The listener receives start, start
                // plus the stripped word's length, and the raw end, so stripped punctuation shows
                // as a gap: "hi!" at 0..3 gives "hi", 0, 2, 3.
                if ((start >= 0) && (end >= 0)) {
                    Spannable spannable = (Spannable) tv.getText();
                    CharSequence word = tv.getText().subSequence(start, end);
                    String wordString = word.toString();
                    if (!TextUtils.isEmpty(wordString)) {
                        wordString = wordString.replaceAll("[,?!.~\":]", "");
                    }
                    if (getWordClickListener() != null) {
                        getWordClickListener()
                                .onTextSpanClick(wordString, start, start + wordString.length(),
                                        end, spannable, tv.getCurrentTextColor());
                    }
                    LogUtil.logDebug("tapped on:", wordString);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // The background is made transparent before the listener gets a chance to restyle
                // the paint.
                ds.bgColor = Color.TRANSPARENT;
                if (getWordClickListener() != null) {
                    getWordClickListener().updateDrawState(ds);
                }
            }
        };
    }

    public static void highlightWords(TextView tv) {
        try {
            Spannable spans = (Spannable) tv.getText();
            String text = tv.getText().toString();
            String trimmed = text.trim();
            // offset is where the trimmed text starts in the full text, so space positions found
            // in the trimmed text can be shifted back. E.g. "  a b" has offset 2 and a space at 1,
            // which gives spans 2..3 and 4..5.
            int offset = text.indexOf(trimmed);
            Integer[] indexes = indexesOfChar(trimmed, ' ');
            int start = offset;
            int end = 0;
            // The loop runs one more time than there are spaces, and the last span ends at the
            // full text length, so trailing spaces fall inside it; any exception, such as text
            // that is not Spannable, is caught and printed.
            for (int i = 0; i <= indexes.length; i++) {
                ClickableSpan clickSpan = createWordSpan();
                end = (i < indexes.length ? indexes[i] + offset : spans.length());
                spans.setSpan(clickSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = end + 1;
            }

            tv.setHighlightColor(Color.TRANSPARENT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Integer[] indexesOfChar(String word, char ch) {
        int fromIdx = 0;
        int index;
        List<Integer> intList = new ArrayList<>();
        // Collects every index of ch from left to right; a string without ch gives an empty array.
        while ((index = word.indexOf(ch, fromIdx)) != -1) {
            intList.add(index);
            fromIdx = index + 1;
        }
        Integer[] ret = new Integer[intList.size()];
        return intList.toArray(ret);
    }

    public static SpanClickListener getWordClickListener() {
        return wordClickListener;
    }

    public static void setOnWordClickListener(SpanClickListener listener) {
        wordClickListener = listener;
    }
}
