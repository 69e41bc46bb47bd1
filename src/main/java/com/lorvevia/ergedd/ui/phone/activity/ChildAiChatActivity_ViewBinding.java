/*
 * Binds ChildAiChatActivity's view fields from a root view and wires the back arrow to its
 * onBackClicked. Fields typed as plain View use findRequiredView with no cast, while typed fields
 * go through findRequiredViewAsType. Only title_back gets a listener, and its view is kept in
 * backView so that unbind can detach it. unbind clears every field and throws
 * IllegalStateException if it is called a second time.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.view.CommonTextView;
import com.opensource.svgaplayer.SVGAImageView;

public class ChildAiChatActivity_ViewBinding implements Unbinder {
  public ChildAiChatActivity target;

  /**
   * Kept only so that unbind can remove the back arrow's listener.
   */
  public View backView;

  @UiThread
  public ChildAiChatActivity_ViewBinding(final ChildAiChatActivity target, View source) {
    this.target = target;

    View view;
    // These fields are plain View, so no cast is needed and any view type at the id is accepted.
    target.containerView = Utils.findRequiredView(source, R.id.aichat_container, "field 'containerView'");
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.aichat_recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.speekLayView = Utils.findRequiredView(source, R.id.aichat_speek_lay, "field 'speekLayView'");
    target.recoderLay = Utils.findRequiredView(source, R.id.chat_recoder_lay, "field 'recoderLay'");
    target.svgaImageView = Utils.findRequiredViewAsType(source, R.id.aichat_recoder_svgaimage, "field 'svgaImageView'", SVGAImageView.class);
    target.recoderBottomLay = Utils.findRequiredView(source, R.id.aichat_recoder_bottom_lay, "field 'recoderBottomLay'");
    target.sendTipsView = Utils.findRequiredView(source, R.id.aichat_recoder_send_tips, "field 'sendTipsView'");
    target.cancelImageView = Utils.findRequiredViewAsType(source, R.id.aichat_recoder_cancel_img, "field 'cancelImageView'", ImageView.class);
    target.cancelTipsView = Utils.findRequiredView(source, R.id.aichat_recoder_cancel_tips, "field 'cancelTipsView'");
    // This id is cast to LinearLayout here, while ChildAbstractActivity binds it as
    // RelativeLayout. Each activity's layout must therefore use the matching container type, or
    // the cast throws during binding.
    target.networkErrorLayout = Utils.findRequiredViewAsType(source, R.id.img_network_error_layout, "field 'networkErrorLayout'", LinearLayout.class);
    target.networkErrorImgView = Utils.findRequiredViewAsType(source, R.id.img_network_error_default, "field 'networkErrorImgView'", ImageView.class);
    target.networkErrorTxtView = Utils.findRequiredViewAsType(source, R.id.text_network_error, "field 'networkErrorTxtView'", TextView.class);
    target.loadingView = Utils.findRequiredViewAsType(source, R.id.pbar_network_error_loading, "field 'loadingView'", ProgressBar.class);
    target.permissionNotification = Utils.findRequiredViewAsType(source, R.id.permission_notification_layout, "field 'permissionNotification'", LinearLayout.class);
    target.pnTitle = Utils.findRequiredViewAsType(source, R.id.permission_notification_title, "field 'pnTitle'", CommonTextView.class);
    target.pnTip = Utils.findRequiredViewAsType(source, R.id.permission_notification_tip, "field 'pnTip'", CommonTextView.class);
    // title_back is bound only for its click, so no field is set, and the description names just
    // the method.
    view = Utils.findRequiredView(source, R.id.title_back, "method 'onBackClicked'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    ChildAiChatActivity target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.containerView = null;
    target.recyclerView = null;
    target.speekLayView = null;
    target.recoderLay = null;
    target.svgaImageView = null;
    target.recoderBottomLay = null;
    target.sendTipsView = null;
    target.cancelImageView = null;
    target.cancelTipsView = null;
    target.networkErrorLayout = null;
    target.networkErrorImgView = null;
    target.networkErrorTxtView = null;
    target.loadingView = null;
    target.permissionNotification = null;
    target.pnTitle = null;
    target.pnTip = null;

    // Detaching the listener stops the view from holding the anonymous listener, which references
    // target.
    backView.setOnClickListener(null);
    backView = null;
  }
}
