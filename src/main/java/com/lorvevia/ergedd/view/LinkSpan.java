/*
 * Marks a run of text as a tappable link. A tap goes to the attached click listener if there is
 * one; otherwise it opens a web page titled with the span's title, using a URL from a string
 * resource or raw text. The link is drawn in a resource color, or a default color, and never
 * underlined.
 */
package com.lorvevia.ergedd.view;

import android.content.Context;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.util.Utility;

public class LinkSpan extends ClickableSpan{

    public Context context;
    public String title;
    public int textResId;
    public String text;
    public int colorResId;
    public View.OnClickListener clickListener;

    /**
     * Leaves colorResId at 0, so the span is drawn in the default color.
     */
    public LinkSpan(Context context, String title, int textResId) {
        this.context = context;
        this.title = title;
        this.textResId = textResId;
    }

    /**
     * Leaves textResId at 0, so onClick falls through to the raw text.
     */
    public LinkSpan(Context context, String title, int colorResId, String txt) {
        this.context = context;
        this.title = title;
        this.colorResId = colorResId;
        this.text = txt;
    }

    @Override
    public void onClick(View widget) {
        // clickListener has no setter and is only ever assigned directly. When it is set, it
        // replaces the web page behaviour completely.
        if (clickListener != null) {
            clickListener.onClick(widget);
            return;
        }

        // textResId wins over text. A span with neither set, or with an empty text, does nothing
        // on tap.
        if (textResId != 0) {
            Utility.openWebPage(context, title, context.getString(textResId));
        }else if (!TextUtils.isEmpty(text)) {
            Utility.openWebPage(context, title, text);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        if (colorResId != 0) {
            ds.setColor(context.getResources().getColor(colorResId));
        }else {
            ds.setColor(context.getResources().getColor(R.color.color_1E85A4));
        }
        // Turns off the underline that ClickableSpan's default drawing state adds, while keeping
        // the link color.
        ds.setUnderlineText(false);
    }




}
