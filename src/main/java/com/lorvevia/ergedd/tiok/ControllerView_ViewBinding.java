/*
 * Binds a ControllerView's widget fields to child views of a given root and later releases them.
 * The constructor looks up each id under the root and casts the result to the field's type, and
 * unbind sets every one of those fields back to null. A binding is built once and can be unbound
 * only once.
 */
package com.lorvevia.ergedd.tiok;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.view.CircleImageView;

/**
 * Holds the only link to the bound object, whose fields stay filled until unbind runs.
 */
public class ControllerView_ViewBinding implements Unbinder {
  public ControllerView target;
  @UiThread
  public ControllerView_ViewBinding(ControllerView target, View view) {
    // Kept so that unbind can reach the same object and can tell a cleared binding from a live
    // one.
    this.target = target;

    // The quoted text names the field in the error that findRequiredViewAsType raises when the id
    // is absent from the root, so a layout lacking any of these ids fails here rather than later
    // at first use.
    target.autoLinkTextView = Utils.findRequiredViewAsType(view, R.id.tv_content, "field 'autoLinkTextView'", AutoLinkTextView.class);
    target.ivHead = Utils.findRequiredViewAsType(view, R.id.iv_head, "field 'ivHead'", CircleImageView.class);
    target.rlLike = Utils.findRequiredViewAsType(view, R.id.rl_like, "field 'rlLike'", RelativeLayout.class);
    target.ivComment = Utils.findRequiredViewAsType(view, R.id.iv_comment, "field 'ivComment'", IconFontTextView.class);
    target.ivShare = Utils.findRequiredViewAsType(view, R.id.iv_share, "field 'ivShare'", IconFontTextView.class);
    target.ivRecord = Utils.findRequiredViewAsType(view, R.id.iv_record, "field 'ivRecord'", ImageView.class);
    target.rlRecord = Utils.findRequiredViewAsType(view, R.id.rl_record, "field 'rlRecord'", RelativeLayout.class);
    target.tvNickname = Utils.findRequiredViewAsType(view, R.id.tv_nickname, "field 'tvNickname'", TextView.class);
    target.ivHeadAnim = Utils.findRequiredViewAsType(view, R.id.iv_head_anim, "field 'ivHeadAnim'", CircleImageView.class);
    target.ivLike = Utils.findRequiredViewAsType(view, R.id.iv_like, "field 'ivLike'", IconFontTextView.class);
    target.tvLikecount = Utils.findRequiredViewAsType(view, R.id.tv_likecount, "field 'tvLikecount'", TextView.class);
    target.tvCommentcount = Utils.findRequiredViewAsType(view, R.id.tv_commentcount, "field 'tvCommentcount'", TextView.class);
    target.tvSharecount = Utils.findRequiredViewAsType(view, R.id.tv_sharecount, "field 'tvSharecount'", TextView.class);
    target.ivFocus = Utils.findRequiredViewAsType(view, R.id.iv_focus, "field 'ivFocus'", ImageView.class);
  }
  @Override
  public void unbind() {
    ControllerView target = this.target;
    // A second call finds target already null and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so the binding stops holding the object, while the local copy is still used to
    // null its fields.
    this.target = null;

    // Nulling each field drops the object's references to the views, so it no longer keeps them
    // reachable.
    target.autoLinkTextView = null;
    target.ivHead = null;
    target.rlLike = null;
    target.ivComment = null;
    target.ivShare = null;
    target.ivRecord = null;
    target.rlRecord = null;
    target.tvNickname = null;
    target.ivHeadAnim = null;
    target.ivLike = null;
    target.tvLikecount = null;
    target.tvCommentcount = null;
    target.tvSharecount = null;
    target.ivFocus = null;
  }
}
