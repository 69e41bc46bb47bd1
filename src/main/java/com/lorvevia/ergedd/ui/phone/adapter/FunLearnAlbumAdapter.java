/*
 * Follows the same shape as CourseAlbumAdapter for FunLearnAlbum: entry rows are offset by one
 * from adapter positions, and setAlbum swaps the album and refreshes every row. View type 1 builds
 * FunLearnAlbumHeaderViewHolder, and type 2 builds FunLearnAlbumItemViewHolder with the click
 * listener.
 */
package com.lorvevia.ergedd.ui.phone.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvevia.ergedd.data.funlearn.FunLearnAlbum;
import com.lorvevia.ergedd.ui.phone.adapter.listener.FunLearnItemClickListener;
import com.lorvevia.ergedd.ui.phone.adapter.viewholder.FunLearnAlbumHeaderViewHolder;
import com.lorvevia.ergedd.ui.phone.adapter.viewholder.FunLearnAlbumItemViewHolder;

/**
 * 趣味学习专辑详情列表，首项为专辑头部，其后为专辑条目
 */
public class FunLearnAlbumAdapter extends RecyclerView.Adapter {

    public FunLearnAlbum album;

    /**
     * Passed to each entry holder's constructor, so reassigning this field later does not reach
     * holders already created.
     */
    public FunLearnItemClickListener listener;

    public FunLearnAlbumAdapter(Activity activity, FunLearnItemClickListener listener) {
        this.listener = listener;
    }

    public void setAlbum(FunLearnAlbum album) {
        this.album = album;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The count is entries plus the header: 5 entries give 6 rows, a null list gives the
        // header alone, and a null album shows nothing.
        if (album != null) {
            if (album.list != null) {
                return album.list.size() + 1;
            } else {
                return 1;
            }
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 1) {
            FunLearnAlbumHeaderViewHolder vh = (FunLearnAlbumHeaderViewHolder) holder;
            // 绑定专辑数据
            vh.bindAlbum(album);
        } else {
            FunLearnAlbumItemViewHolder vh = (FunLearnAlbumItemViewHolder) holder;
            // Position 1 is entry 0; the entry index, not the adapter position, goes to the
            // holder.
            int idx = position - 1;
            vh.bind(album.list.get(idx), idx);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // These type numbers must match the checks in onCreateViewHolder and onBindViewHolder.
        if (position == 0) {
            return 1;
        }
        return 2;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        if (viewType == 1) {
            return new FunLearnAlbumHeaderViewHolder(context, parent);
        }
        return new FunLearnAlbumItemViewHolder(context, parent, listener);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they identify slots rather than entries.
        return position;
    }

}
