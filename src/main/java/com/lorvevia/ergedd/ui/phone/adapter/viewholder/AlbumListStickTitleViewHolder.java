/*
 * Holds a sticky section header that shows the album name of a Video. The constructor tags the
 * view with true and caches its two views. bindData shows the header only when a non-empty album
 * name is present.
 */
package com.lorvevia.ergedd.ui.phone.adapter.viewholder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.data.Video;

public class AlbumListStickTitleViewHolder extends RecyclerView.ViewHolder {

    public final TextView typeText;
    public final View typeLayout;
    public Context context;

    public AlbumListStickTitleViewHolder(View view) {
        super(view);
        // The view's tag is set to the Boolean true for this header row.
        view.setTag(true);
        this.context = view.getContext();
        typeText = view.findViewById(R.id.iv_video_type);
        typeLayout = view.findViewById(R.id.fl_video_type);
    }

    public void bindData(Object rawObject) {
        // The cast throws ClassCastException for any non-Video object. A null passes the cast and
        // hides the header layout.
        Video item = (Video) rawObject;
        // A missing video, missing album or empty album name each hide the whole header rather
        // than showing blank text.
        if (item != null && item.getAlbum() != null && !TextUtils.isEmpty(item.getAlbum().getName())) {
            typeLayout.setVisibility(View.VISIBLE);
            typeText.setText(item.getAlbum().getName());
        } else {
            typeLayout.setVisibility(View.GONE);
        }
    }
}
