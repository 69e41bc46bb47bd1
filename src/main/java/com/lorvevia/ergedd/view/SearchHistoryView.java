/*
 * Recent-search section. It inflates view_search_history into this LinearLayout, looks up the
 * title, the not-found view and the tag FlowLayout, sets the title from recent_search, and limits
 * the tag layout to two lines. Every constructor goes through initViews.
 */
package com.lorvevia.ergedd.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.lorvevia.ergedd.R;

public class SearchHistoryView extends LinearLayout {
    public FlowLayout tagLayout;
    public View notFoundView;
    public TextView titleView;

    public Context context;

    public SearchHistoryView(Context context) {
        this(context, null);
    }

    public SearchHistoryView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public SearchHistoryView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }




    public final void initViews() {
        // Inflating with this view as the root attaches the layout's children directly, so lookups
        // on rootView search this view.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.view_search_history, this);
        titleView = rootView.findViewById(R.id.title);
        notFoundView = rootView.findViewById(R.id.search_not_found);
        notFoundView = rootView.findViewById(R.id.search_not_found);
        tagLayout = rootView.findViewById(R.id.fl_tag);
        titleView.setText(R.string.recent_search);
        // Caps the tag rows at two through FlowLayout.
        tagLayout.setMaxLines(2);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {

    }

    public interface OnItemClickListener {

    }

}
