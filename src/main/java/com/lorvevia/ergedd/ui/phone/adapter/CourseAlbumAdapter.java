/*
 * Shows one CourseAlbum as a list whose first row is an album header and whose remaining rows are
 * the album's entries in list order. Adapter positions map to entries with an offset of one, and
 * setAlbum replaces the whole data set at once.
 */
package com.lorvevia.ergedd.ui.phone.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvevia.ergedd.data.course.CourseAlbum;
import com.lorvevia.ergedd.ui.phone.adapter.listener.CourseItemClickListener;
import com.lorvevia.ergedd.ui.phone.adapter.viewholder.CourseAlbumHeaderViewHolder;
import com.lorvevia.ergedd.ui.phone.adapter.viewholder.CourseAlbumItemViewHolder;

public class CourseAlbumAdapter extends RecyclerView.Adapter {

    public CourseAlbum album;

    /**
     * Passed to each entry holder's constructor when that holder is created.
     */
    public CourseItemClickListener listener;

    public CourseAlbumAdapter(Activity activity, CourseItemClickListener listener) {
        this.listener = listener;
    }

    public void setAlbum(CourseAlbum album) {
        this.album = album;
        // A full refresh is used because the row count depends on both album and album.list.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Example: a list of 3 entries gives 4 rows; an album with a null list gives only the
        // header; no album gives no rows.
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
            CourseAlbumHeaderViewHolder vh = (CourseAlbumHeaderViewHolder) holder;
            vh.bindAlbum(album);
        } else {
            CourseAlbumItemViewHolder vh = (CourseAlbumItemViewHolder) holder;
            // Strips the header row: position 3 binds album.list entry 2, and that entry index is
            // passed on as well.
            int idx = position - 1;
            vh.bindItem(album.list.get(idx), idx);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is the header and type 2 is every entry row; onCreateViewHolder and
        // onBindViewHolder rely on the same numbers.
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
            return new CourseAlbumHeaderViewHolder(context, parent);
        }
        return new CourseAlbumItemViewHolder(context, parent, listener);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it names a slot rather than a particular entry.
        return position;
    }

}
