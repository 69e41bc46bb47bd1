/*
 * Hot-search section. Every constructor inflates view_search_hot into this RelativeLayout;
 * ButterKnife then binds the title and the left and right item containers, and the title text is
 * set last.
 */
package com.lorvevia.ergedd.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorvevia.ergedd.R;

public class SearchHotView extends RelativeLayout {

    /**
     * The fields are package-private so that the generated binding class in this package can
     * assign them.
     */
    @BindView(R.id.title)
    TextView title;

    @BindView(R.id.item_container_left)
    LinearLayout containerLeft;

    @BindView(R.id.item_container_right)
    LinearLayout containerRight;

    public SearchHotView(Context context) {
        super(context);
        initViews();
    }

    public SearchHotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SearchHotView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public final void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_search_hot, this);
        // The bind call must come after the inflate because it looks up the ids among the children
        // just added; until then, title is null.
        ButterKnife.bind(this);
        title.setText(getContext().getString(R.string.search_hot));
    }

    public void setOnItemClickListener(OnItemClickListener listener) {

    }

    public interface OnItemClickListener {

    }

}
