/*
 * Builds SpannableStringBuilder text for display. It styles the hours number of a duration, colors
 * the first word or a range, and overlays clickable link spans at offsets the callers imply. The
 * link helpers never search the text; they place spans at positions derived from string lengths.
 * The text must therefore be laid out exactly as those lengths assume, or setSpan throws for
 * positions past its end.
 */
package com.lorvevia.ergedd.util;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.data.PrivacyContentBean;
import com.lorvevia.ergedd.view.CustomTypefaceSpan;
import com.lorvevia.ergedd.view.LinkSpan;

import java.util.List;

public abstract class SpannableUtils {

    public static SpannableStringBuilder buildHourSpan(Context context, String durationText, int textSize, int colorId) {
        SpannableStringBuilder sessionText = new SpannableStringBuilder(durationText);
        // Text that is null, empty or at most two characters long is returned without spans.
        if (!TextUtils.isEmpty(durationText) && durationText.length() > 2) {
            int len = durationText.indexOf("小时");
            String durationTemp;
            // When the marker is present, the spans cover the characters before it: "2小时30分" gives
            // durationTemp "2" and len 1.
            if (len != -1) {
                durationTemp = durationText.substring(0, len);
                len = durationTemp.length();
            } else {
                // Without the marker, the whole text is replaced by "0" plus the hour string
                // resource, and only the "0" is styled.
                durationTemp = "0";
                len = 1;
                sessionText = new SpannableStringBuilder(durationTemp + context.getString(R.string.hour));
            }

            ForegroundColorSpan blackSpan = new ForegroundColorSpan(context.getResources().getColor(colorId));
            AbsoluteSizeSpan textSizeSpan = new AbsoluteSizeSpan(Utility.toPx(textSize));
            sessionText.setSpan(new CustomTypefaceSpan(durationTemp, Utility.getCustomTypeface(context)), 0, len, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            sessionText.setSpan(blackSpan, 0, len, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            sessionText.setSpan(textSizeSpan, 0, len, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        return sessionText;
    }
    public static SpannableStringBuilder colorFirstWord(String word, int startColor, int endColor) {
        word = word.trim();
        // The text is trimmed first, so any space found here is inside it and firstIndex is
        // positive. For "Good job now", firstIndex is 4: "Good" takes startColor and " job now"
        // takes endColor. Text without a space gets no spans.
        int firstIndex = word.indexOf(" ");
        SpannableStringBuilder showWord = new SpannableStringBuilder(word);
        if (firstIndex > 0) {
            showWord.setSpan(new ForegroundColorSpan(startColor), 0, firstIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            showWord.setSpan(new ForegroundColorSpan(endColor), firstIndex, word.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        return showWord;
    }

    public static SpannableStringBuilder colorRange(Context context, String text, int color, int start, int end) {
        SpannableStringBuilder showWord = new SpannableStringBuilder(text);
        // start and end must satisfy 0 <= start <= end <= text length, or setSpan throws.
        showWord.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return showWord;
    }

    /**
     * currentLength is the offset in text where the first bean's content starts. Each bean with
     * non-empty content gets a LinkSpan over its length. The offset then skips one separator
     * character, or two after the second-to-last bean when islineSpace is true.
     */
    public static SpannableStringBuilder buildPrivacyLinks(Context context, String text, int currentLength, List privacyContentBeans, boolean islineSpace) {
        SpannableStringBuilder showLink = new SpannableStringBuilder(text);
        if(privacyContentBeans != null && !privacyContentBeans.isEmpty()) {
            for (int i = 0; i < privacyContentBeans.size(); i++) {
                PrivacyContentBean privacyContentBean = (PrivacyContentBean) privacyContentBeans.get(i);
                if(privacyContentBean != null) {
                    String link = privacyContentBean.getLink();
                    String content = privacyContentBean.getContent();
                    String web_title = privacyContentBean.getWeb_title();

                    if(!TextUtils.isEmpty(content)) {
                        showLink.setSpan(new LinkSpan(context, link, R.color.color_2E2E2E,web_title), currentLength, content.length() + currentLength, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        // Example with islineSpace true, start 10 and contents "AB", "CDE", "F":
                        // the spans cover 10-12, 13-16 and 18-19. Null beans and empty content add
                        // no span and leave the offset where it was.
                        if (i == privacyContentBeans.size() - 2 && islineSpace) {
                            currentLength = currentLength + content.length() + 2;
                        } else {
                            currentLength = currentLength + content.length() + 1;
                        }
                    }
                }
            }
        }

        return showLink;
    }
    public static SpannableStringBuilder buildLinkSpans(Context context, String text, String privacyUrl, String parentPrivacyUrl, int privacyColor, int parentPrivacyColor, String weixinText, String privacyText, String parentPrivacyText) {
        SpannableStringBuilder showLink = new SpannableStringBuilder(text);
        // The privacy link starts weixinText.length() + 20 characters in. privacyText is only
        // tested for emptiness; its length is not used.
        int index = weixinText.length() + 20;
        // the first link always spans 6 characters
        int end = index + 6;
        if (!TextUtils.isEmpty(privacyText)) {
            showLink.setSpan(new LinkSpan(context, privacyUrl, privacyColor), index, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (!TextUtils.isEmpty(parentPrivacyText)) {
            end++;
            // The parent link starts one character after the privacy link and runs
            // parentPrivacyText.length() + 2 characters. With a 4-character weixinText and a
            // 6-character parent text, the privacy span is 24-30 and the parent span is 31-39.
            // These offsets are computed the same way even when privacyText is empty.
            int parentEnd = parentPrivacyText.length() + end + 2;
            showLink.setSpan(new LinkSpan(context, parentPrivacyUrl, parentPrivacyColor), end, parentEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return showLink;
    }

    public static SpannableStringBuilder colorFrom(Context context, String text, int start, int color) {
        SpannableStringBuilder showWord = new SpannableStringBuilder(text);
        // start must lie between 0 and the text length; everything from start to the end takes the
        // color.
        showWord.setSpan(new ForegroundColorSpan(color), start, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return showWord;
    }
}
