package com.lorvevia.ergedd.tiok;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvevia.ergedd.view.CircleImageView;

/**
 * Overlay of a feed page: author avatar and name, the text, and the like, comment, share and
 * record buttons with their counts. ControllerView_ViewBinding fills the fields from its layout.
 */
public class ControllerView extends RelativeLayout {

    public AutoLinkTextView autoLinkTextView;
    public CircleImageView ivHead;
    public RelativeLayout rlLike;
    public IconFontTextView ivComment;
    public IconFontTextView ivShare;
    public ImageView ivRecord;
    public RelativeLayout rlRecord;
    public TextView tvNickname;
    public CircleImageView ivHeadAnim;
    public IconFontTextView ivLike;
    public TextView tvLikecount;
    public TextView tvCommentcount;
    public TextView tvSharecount;
    public ImageView ivFocus;

    public ControllerView(Context context) {
        super(context);
    }

    public ControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
