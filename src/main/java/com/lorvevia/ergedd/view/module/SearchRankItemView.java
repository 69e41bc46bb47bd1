/*
 * Custom RelativeLayout row for a search ranking list. Each of its three constructors inflates the
 * same item layout into itself and binds an icon image, an index label and a text label for the
 * caller to fill.
 */
package com.lorvevia.ergedd.view.module;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorvevia.ergedd.R;

public class SearchRankItemView extends RelativeLayout {
    @BindView(R.id.icon)
    ImageView icon;
    @BindView(R.id.index)
    TextView index;
    @BindView(R.id.text)
    TextView text;

    public SearchRankItemView(Context context) {
        super(context);
        initView();
    }

    /**
     * Inflates with this view as parent, so the layout's children attach directly to it. Binding
     * has to come after inflation, or the ids could not be found.
     */
    public final void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_search_rank_item, this);
        ButterKnife.bind(this);
    }

    public SearchRankItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SearchRankItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }
}
