/*
 * Lists recommended search strings under the current keyword. Position 0 is drawn by a header
 * holder and later positions by a row holder, each with a horizontal layout variant on large
 * screens. Both holders receive the keyword, and rows also get the listener and the item count.
 * setKeyword triggers a full refresh so every row is rebound with the new keyword.
 */
package com.lorvevia.ergedd.ui.phone.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.ui.base.BaseRecyclerAdapter;
import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemClickedListener;
import com.lorvevia.ergedd.ui.phone.adapter.viewholder.SearchRecommondHeaderViewHolder;
import com.lorvevia.ergedd.ui.phone.adapter.viewholder.SearchRecommondViewHolder;
import com.lorvevia.ergedd.util.DeviceUtils;

public class SearchRecommondAdapter extends BaseRecyclerAdapter<String> {
    /**
     * Starts as the empty string; holders read it on each bind through getKeyword.
     */
    public String keyword = "";
    /**
     * Must differ from 0, the type getItemViewType returns for every other position; if it were 0,
     * all rows would be built and bound as headers.
     */
    public int headerViewType = 1;

    public SearchRecommondAdapter(Activity activity) {
        super(activity);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is compared with headerViewType, which is what getItemViewType returns for
        // position 0.
        if (viewType == headerViewType) {
            if (DeviceUtils.isLargeScreen(parent.getContext())) {
                return new SearchRecommondHeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_recommond_header_layout_horizontal, parent, false));
            } else {
                return new SearchRecommondHeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_recommond_header_layout, parent, false));
            }
        }else {
            if (DeviceUtils.isLargeScreen(parent.getContext())) {
                return new SearchRecommondViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_recommond_layout_horizontal, parent, false));
            } else {
                return new SearchRecommondViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_recommond_layout, parent, false));
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Switches on the holder's own type. The header binds getItems().get(0), so the first
        // string is shown in the header layout rather than as a plain row.
        if (holder.getItemViewType() == headerViewType) {
            ((SearchRecommondHeaderViewHolder) holder).bind(getKeyword(), getItems().get(position) , position);
        }else {
            ((SearchRecommondViewHolder) holder).bind(getKeyword(), getItems().get(position), position, listener, getSize());
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with five strings, position 0 returns 1 and positions 1 to 4 return 0.
        if (position == 0) {
            return headerViewType;
        }else {
            return 0;
        }
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
        // A full refresh is used because every bound holder shows the keyword.
        notifyDataSetChanged();
    }

    /**
     * Read at bind time and passed only to non-header rows.
     */
    public ItemClickedListener listener;

    public void setListener(ItemClickedListener listener) {
        this.listener = listener;
    }

}
