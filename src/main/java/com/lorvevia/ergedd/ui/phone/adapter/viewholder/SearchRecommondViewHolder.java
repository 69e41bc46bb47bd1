/*
 * Shows one search suggestion with the first occurrence of the typed keyword colored, and reports
 * clicks with the suggestion text to the listener.
 */
package com.lorvevia.ergedd.ui.phone.adapter.viewholder;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemClickedListener;

public class SearchRecommondViewHolder extends RecyclerView.ViewHolder {
    public final TextView textView;
    public ItemClickedListener listener;

    public SearchRecommondViewHolder(View itemView) {
        super(itemView);
        textView = itemView.findViewById(R.id.recommond_text);
    }

    public void bind(String keyword, String text, int position, ItemClickedListener listener, int size) {
        this.listener = listener;
        textView.setText(highlightKeyword(itemView.getContext(), keyword, text));
        // The anonymous listener uses the bind parameters, not the listener field. It reports
        // position minus one, so a cell bound at position 3 reports 2.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClicked(itemView, text, position - 1);
                }
            }
        });
    }

    public final SpannableString highlightKeyword(Context context, String keyword, String text) {
        SpannableString spannableString = new SpannableString(text);
        // Only the first match is colored: keyword "ab" in "xabyab" colors indexes 1 to 2. An
        // empty keyword or text, or no match, returns the text uncolored.
        if (!TextUtils.isEmpty(keyword) && !TextUtils.isEmpty(text)) {
            int keywordIdx = text.indexOf(keyword);
            if (keywordIdx == -1) {
                return spannableString;
            }
            int nameEnd = keywordIdx + keyword.length();
            spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_007AFF)), keywordIdx, nameEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        return spannableString;
    }
}
