/*
 * Shows the header title of the search recommendations, built from the keyword through a format
 * string resource and partly colored.
 */
package com.lorvevia.ergedd.ui.phone.adapter.viewholder;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvevia.ergedd.R;

public class SearchRecommondHeaderViewHolder extends RecyclerView.ViewHolder {

    public final TextView titleView;

    public SearchRecommondHeaderViewHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.recommond_title);
    }

    public void bind(String keyword, String text, int position) {
        titleView.setText(highlightTitle(itemView.getContext(), keyword));
    }

    /**
     * 高亮标题中的关键字
     */
    public final SpannableString highlightTitle(Context context, String keyword) {
        // The span runs from index 3 up to, but not including, the last character, so a
        // 10-character title colors characters 3 to 8. The formatted title needs at least 4
        // characters, or setSpan rejects the range because its end falls before its start.
        String strKeyword = String.format(context.getString(R.string.search_recommend_span_name), keyword);
        SpannableString spann = new SpannableString(strKeyword);
        spann.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_007AFF)), 3, spann.length() - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return spann;
    }
}
