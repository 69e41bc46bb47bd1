/*
 * Shows the header of a course album. The Context constructor inflates item_coursealbum_header,
 * ButterKnife.bind fills the annotated view fields, and bindAlbum copies the album's cover,
 * sub_title, tag, hot and description into them. The cover goes through loadCover, which keys each
 * load by URL on the ImageView tag.
 */
package com.lorvevia.ergedd.ui.phone.adapter.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.data.course.CourseAlbum;
import com.lorvevia.ergedd.util.ImageLoader;

public class CourseAlbumHeaderViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.itemcoursealbumheader_image)
    ImageView mImageView;
    @BindView(R.id.itemcoursealbumheader_name)
    TextView mNameView;
    @BindView(R.id.itemcoursealbumheader_label)
    TextView mLabelView;
    @BindView(R.id.itemcoursealbumheader_hot)
    TextView mHotView;
    @BindView(R.id.itemcoursealbumheader_desc)
    TextView mDescView;


    public CourseAlbumHeaderViewHolder(Context context, ViewGroup parent) {
        this(LayoutInflater.from(context).inflate(R.layout.item_coursealbum_header, parent, false));
    }

    public CourseAlbumHeaderViewHolder(View itemView) {
        super(itemView);
        // Must run before bindAlbum, since the annotated fields stay null until ButterKnife fills
        // them.
        ButterKnife.bind(this, itemView);
    }

    /**
     * album must not be null, because its fields are read directly.
     */
    public void bindAlbum(CourseAlbum album) {
        loadCover(album.cover, mImageView);
        mNameView.setText(album.sub_title);
        mLabelView.setText(album.tag);
        mHotView.setText(album.hot);
        mDescView.setText(album.description);
    }

    /**
     * Skips the request when the tag already holds this cover URL. Otherwise it stores the URL and
     * loads it with the vertical default image as placeholder.
     */
    public final void loadCover(String cover, ImageView imageView) {
        if (imageView.getTag() != null && imageView.getTag().equals(cover)) {
            return;
        }
        imageView.setTag(cover);
        ImageLoader.loadImageWithPlaceholderRes(cover, imageView, true, R.drawable.default_image_vertical);
    }

}
