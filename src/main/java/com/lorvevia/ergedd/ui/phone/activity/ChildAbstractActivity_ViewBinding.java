/*
 * Connects ChildAbstractActivity's public view fields to the views under a given root, and wires
 * the four activity buttons to its onClick. The constructor looks up each id as a required view
 * and casts it to the field's type. It keeps the four clickable views in its own fields so that
 * unbind can later detach their listeners. unbind nulls every target field and listener, and it
 * can run only once: a second call throws IllegalStateException because target has already been
 * cleared.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.makeramen.roundedimageview.RoundedImageView;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.view.CommonTextView;

public class ChildAbstractActivity_ViewBinding implements Unbinder {
  public ChildAbstractActivity target;

  /**
   * These four clickable views are stored only so that unbind can remove their listeners.
   */
  public View playVideoView;

  public View readScoreView;

  public View practiseView;

  public View aiView;

  @UiThread
  public ChildAbstractActivity_ViewBinding(final ChildAbstractActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is not under source. The description string names the
    // field and the method, and ButterKnife uses it in that error message.
    view = Utils.findRequiredView(source, R.id.child_play_video, "field 'playVideo' and method 'onClick'");
    target.playVideo = Utils.castView(view, R.id.child_play_video, "field 'playVideo'", RelativeLayout.class);
    playVideoView = view;
    // ButterKnife's debouncing listener lets only the first of two rapid taps reach onClick, so a
    // double tap cannot open a screen twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Views that are not clickable are found and cast in a single call, and no reference is kept
    // in this class.
    target.videoText = Utils.findRequiredViewAsType(source, R.id.child_play_video_text, "field 'videoText'", TextView.class);
    target.playComplete = Utils.findRequiredViewAsType(source, R.id.child_play_video_complete, "field 'playComplete'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.child_read_score, "field 'readScore' and method 'onClick'");
    target.readScore = Utils.castView(view, R.id.child_read_score, "field 'readScore'", RelativeLayout.class);
    readScoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.readScoreText = Utils.findRequiredViewAsType(source, R.id.child_read_score_text, "field 'readScoreText'", TextView.class);
    target.readScoreComplete = Utils.findRequiredViewAsType(source, R.id.child_read_score_complete, "field 'readScoreComplete'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.child_practise, "field 'parctiseBtn' and method 'onClick'");
    target.parctiseBtn = Utils.castView(view, R.id.child_practise, "field 'parctiseBtn'", RelativeLayout.class);
    practiseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.practiseText = Utils.findRequiredViewAsType(source, R.id.child_practise_text, "field 'practiseText'", TextView.class);
    target.practiseComplete = Utils.findRequiredViewAsType(source, R.id.child_practise_complete, "field 'practiseComplete'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.child_ai, "field 'aiBtn' and method 'onClick'");
    target.aiBtn = Utils.castView(view, R.id.child_ai, "field 'aiBtn'", RelativeLayout.class);
    aiView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.aiText = Utils.findRequiredViewAsType(source, R.id.child_ai_text, "field 'aiText'", TextView.class);
    target.aiComplete = Utils.findRequiredViewAsType(source, R.id.child_ai_complete, "field 'aiComplete'", ImageView.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.child_abstract_img, "field 'imageView'", RoundedImageView.class);
    target.videoTitle = Utils.findRequiredViewAsType(source, R.id.child_abstract_title, "field 'videoTitle'", TextView.class);
    target.videoName = Utils.findRequiredViewAsType(source, R.id.cv_video_name, "field 'videoName'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.pbar_network_error_loading, "field 'progressBar'", ProgressBar.class);
    target.lansiText = Utils.findRequiredViewAsType(source, R.id.child_lansi, "field 'lansiText'", TextView.class);
    target.speedText = Utils.findRequiredViewAsType(source, R.id.child_speed, "field 'speedText'", TextView.class);
    target.errorLayout = Utils.findRequiredViewAsType(source, R.id.img_network_error_layout, "field 'errorLayout'", RelativeLayout.class);
    target.errorImg = Utils.findRequiredViewAsType(source, R.id.img_network_error_default, "field 'errorImg'", ImageView.class);
    target.errorText = Utils.findRequiredViewAsType(source, R.id.text_network_error, "field 'errorText'", CommonTextView.class);
    target.coreWord = Utils.findRequiredViewAsType(source, R.id.child_core_word, "field 'coreWord'", TextView.class);
    target.contentLayout = Utils.findRequiredViewAsType(source, R.id.content_layout, "field 'contentLayout'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    // A local copy is taken before the field is cleared, so the nulling below still reaches the
    // activity.
    ChildAbstractActivity target = this.target;
    // Guards against unbinding twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.playVideo = null;
    target.videoText = null;
    target.playComplete = null;
    target.readScore = null;
    target.readScoreText = null;
    target.readScoreComplete = null;
    target.parctiseBtn = null;
    target.practiseText = null;
    target.practiseComplete = null;
    target.aiBtn = null;
    target.aiText = null;
    target.aiComplete = null;
    target.imageView = null;
    target.videoTitle = null;
    target.videoName = null;
    target.progressBar = null;
    target.lansiText = null;
    target.speedText = null;
    target.errorLayout = null;
    target.errorImg = null;
    target.errorText = null;
    target.coreWord = null;
    target.contentLayout = null;

    // Removing the listeners stops these views from keeping a reference to the anonymous
    // listeners, which hold target.
    playVideoView.setOnClickListener(null);
    playVideoView = null;
    readScoreView.setOnClickListener(null);
    readScoreView = null;
    practiseView.setOnClickListener(null);
    practiseView = null;
    aiView.setOnClickListener(null);
    aiView = null;
  }
}
