/*
 * Binds WordPracticeActivity's views and clicks in the form ButterKnife.bind looks up: the
 * constructor finds each required view by id, casts it and stores it in the activity's field. It
 * also sets debouncing click listeners on the back and record views that call onClicked. backView
 * and recordView are kept so unbind can remove those listeners; unbind nulls every field and may
 * run only once.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.UiThread;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.ui.phone.player.VerticalAliVideoView;
import com.lorvevia.ergedd.view.AutoFitTextureView;
import com.lorvevia.ergedd.view.CommonTextView;

public class WordPracticeActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which is how a second unbind is detected.
   */
  public WordPracticeActivity target;

  /**
   * Kept only so unbind can clear its click listener; recordView is kept for the same reason.
   */
  public View backView;

  public View recordView;

  @UiThread
  public WordPracticeActivity_ViewBinding(final WordPracticeActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with this description, naming the field and the method, when the id
    // is missing from the layout.
    view = Utils.findRequiredView(source, R.id.title_back, "field 'backBtn' and method 'onClicked'");
    target.backBtn = Utils.castView(view, R.id.title_back, "field 'backBtn'", ImageView.class);
    backView = view;
    // DebouncingOnClickListener drops a click that comes straight after another, on top of
    // preventDoubleClick in onClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClicked(v);
      }
    });
    // Views without a click handler use findRequiredViewAsType, which finds and casts in one step.
    target.videoView = Utils.findRequiredViewAsType(source, R.id.videoView, "field 'videoView'", VerticalAliVideoView.class);
    target.recordTextureView = Utils.findRequiredViewAsType(source, R.id.practice_textureView, "field 'recordTextureView'", AutoFitTextureView.class);
    view = Utils.findRequiredView(source, R.id.record_btn, "field 'recordBtn' and method 'onClicked'");
    target.recordBtn = Utils.castView(view, R.id.record_btn, "field 'recordBtn'", ImageView.class);
    recordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClicked(v);
      }
    });
    target.practiceImage = Utils.findRequiredViewAsType(source, R.id.practice_image, "field 'practiceImage'", ImageView.class);
    target.practiceQuestion = Utils.findRequiredViewAsType(source, R.id.practice_question, "field 'practiceQuestion'", CommonTextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.pbar_network_error_loading, "field 'progressBar'", ProgressBar.class);
    target.mErrorView = Utils.findRequiredViewAsType(source, R.id.img_network_error_layout, "field 'mErrorView'", LinearLayout.class);
    target.contentLayout = Utils.findRequiredViewAsType(source, R.id.practice_content_layout, "field 'contentLayout'", LinearLayout.class);
    target.videoImage = Utils.findRequiredViewAsType(source, R.id.video_image, "field 'videoImage'", ImageView.class);
    target.recordTextureCardView = Utils.findRequiredViewAsType(source, R.id.practice_cardview, "field 'recordTextureCardView'", CardView.class);
    target.permissionNotification = Utils.findRequiredViewAsType(source, R.id.permission_notification_layout, "field 'permissionNotification'", LinearLayout.class);
    target.pnTitle = Utils.findRequiredViewAsType(source, R.id.permission_notification_title, "field 'pnTitle'", CommonTextView.class);
    target.pnTip = Utils.findRequiredViewAsType(source, R.id.permission_notification_tip, "field 'pnTip'", CommonTextView.class);
  }

  @Override
  public void unbind() {
    WordPracticeActivity target = this.target;
    // A second call throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backBtn = null;
    target.videoView = null;
    target.recordTextureView = null;
    target.recordBtn = null;
    target.practiceImage = null;
    target.practiceQuestion = null;
    target.progressBar = null;
    target.mErrorView = null;
    target.contentLayout = null;
    target.videoImage = null;
    target.recordTextureCardView = null;
    target.permissionNotification = null;
    target.pnTitle = null;
    target.pnTip = null;

    // Removing the listeners stops a late click from calling into an activity whose fields are now
    // null.
    backView.setOnClickListener(null);
    backView = null;
    recordView.setOnClickListener(null);
    recordView = null;
  }
}
