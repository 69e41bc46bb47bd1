/*
 * Wires the views of ChildFollowUpReadingActivity into its fields and routes taps on seven of them
 * to the activity's single onClick(View). Each clickable view is looked up, cast to its field
 * type, kept in a field of this binder and given a debouncing listener, while the other fifteen
 * views are only looked up and cast. unbind may run only once: it nulls all 22 activity fields,
 * then removes the seven listeners so those views stop calling into the activity.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.view.CommonTextView;
import com.lorvevia.ergedd.view.togglebutton.ToggleButton;

public class ChildFollowUpReadingActivity_ViewBinding implements Unbinder {
  /**
   * Null once unbind has run, which makes a second unbind throw.
   */
  public ChildFollowUpReadingActivity target;

  /**
   * Kept only so that unbind can remove the click listener set on this view; the same holds for
   * the six fields below.
   */
  public View preBtnView;

  public View nextBtnView;

  public View completeBtnView;

  public View audioVoiceView;

  public View readWordView;

  public View readImgView;

  public View recordBtnView;

  @UiThread
  public ChildFollowUpReadingActivity_ViewBinding(final ChildFollowUpReadingActivity target,
      View source) {
    this.target = target;

    // Reused for each clickable view: it is first found as a plain View and then cast, so one
    // object receives both the field assignment and the listener.
    View view;
    view = Utils.findRequiredView(source, R.id.child_read_pre, "field 'preBtn' and method 'onClick'");
    target.preBtn = Utils.castView(view, R.id.child_read_pre, "field 'preBtn'", ImageView.class);
    preBtnView = view;
    // The debouncing listener filters out rapid repeat taps, then hands the tapped view to
    // onClick, which receives it to tell the buttons apart.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The next button uses the same pattern, and so do the complete, voice animation, word, image
    // and record views below; all of them reach the same onClick.
    view = Utils.findRequiredView(source, R.id.child_read_next, "field 'nextBtn' and method 'onClick'");
    target.nextBtn = Utils.castView(view, R.id.child_read_next, "field 'nextBtn'", ImageView.class);
    nextBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.child_read_complete, "field 'completeBtn' and method 'onClick'");
    target.completeBtn = Utils.castView(view, R.id.child_read_complete, "field 'completeBtn'", TextView.class);
    completeBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.child_read_voice_anim, "field 'audioVoice' and method 'onClick'");
    target.audioVoice = Utils.castView(view, R.id.child_read_voice_anim, "field 'audioVoice'", LottieAnimationView.class);
    audioVoiceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.child_read_word, "field 'readWord' and method 'onClick'");
    target.readWord = Utils.castView(view, R.id.child_read_word, "field 'readWord'", TextView.class);
    readWordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The three star animations take no clicks, so each is bound with a single lookup and kept in
    // no binder field.
    target.star1 = Utils.findRequiredViewAsType(source, R.id.read_voice_start1, "field 'star1'", LottieAnimationView.class);
    target.star2 = Utils.findRequiredViewAsType(source, R.id.read_voice_start2, "field 'star2'", LottieAnimationView.class);
    target.star3 = Utils.findRequiredViewAsType(source, R.id.read_voice_start3, "field 'star3'", LottieAnimationView.class);
    view = Utils.findRequiredView(source, R.id.child_reading_img, "field 'readImg' and method 'onClick'");
    target.readImg = Utils.castView(view, R.id.child_reading_img, "field 'readImg'", RoundedImageView.class);
    readImgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The last of the seven clickable views; its listener is removed in unbind along with the
    // others.
    view = Utils.findRequiredView(source, R.id.record_btn, "field 'recordBtn' and method 'onClick'");
    target.recordBtn = Utils.castView(view, R.id.record_btn, "field 'recordBtn'", ImageView.class);
    recordBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // These remaining views are display only, but a missing id or a wrong type here still fails
    // the whole bind, just as for the clickable ones.
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.pbar_network_error_loading, "field 'progressBar'", ProgressBar.class);
    target.permissionNotification = Utils.findRequiredViewAsType(source, R.id.permission_notification_layout, "field 'permissionNotification'", LinearLayout.class);
    target.pnTitle = Utils.findRequiredViewAsType(source, R.id.permission_notification_title, "field 'pnTitle'", CommonTextView.class);
    target.pnTip = Utils.findRequiredViewAsType(source, R.id.permission_notification_tip, "field 'pnTip'", CommonTextView.class);
    target.recordAnima = Utils.findRequiredViewAsType(source, R.id.word_card_record_view, "field 'recordAnima'", LottieAnimationView.class);
    target.mainBg = Utils.findRequiredViewAsType(source, R.id.main_bg, "field 'mainBg'", ImageView.class);
    target.rl_read_next = Utils.findRequiredViewAsType(source, R.id.rl_read_next, "field 'rl_read_next'", RelativeLayout.class);
    target.rl_read_pre = Utils.findRequiredViewAsType(source, R.id.rl_read_pre, "field 'rl_read_pre'", RelativeLayout.class);
    target.autoReading = Utils.findRequiredViewAsType(source, R.id.auto_reading_switch, "field 'autoReading'", ToggleButton.class);
    target.autoLayout = Utils.findRequiredViewAsType(source, R.id.auto_layout, "field 'autoLayout'", LinearLayout.class);
    target.autoTimerText = Utils.findRequiredViewAsType(source, R.id.auto_countdown_timer, "field 'autoTimerText'", TextView.class);
    target.autoSwitchLayout = Utils.findRequiredViewAsType(source, R.id.auto_reading_switch_layout, "field 'autoSwitchLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    ChildFollowUpReadingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before anything else, so a repeated call hits the check above.
    this.target = null;

    // Nulls every view field of the activity, so it no longer holds references to the views.
    target.preBtn = null;
    target.nextBtn = null;
    target.completeBtn = null;
    target.audioVoice = null;
    target.readWord = null;
    target.star1 = null;
    target.star2 = null;
    target.star3 = null;
    target.readImg = null;
    target.recordBtn = null;
    target.progressBar = null;
    target.permissionNotification = null;
    target.pnTitle = null;
    target.pnTip = null;
    target.recordAnima = null;
    target.mainBg = null;
    target.rl_read_next = null;
    target.rl_read_pre = null;
    target.autoReading = null;
    target.autoLayout = null;
    target.autoTimerText = null;
    target.autoSwitchLayout = null;

    // Each kept view's listener is removed before the reference is dropped, so a later tap cannot
    // reach the unbound activity.
    preBtnView.setOnClickListener(null);
    preBtnView = null;
    nextBtnView.setOnClickListener(null);
    nextBtnView = null;
    completeBtnView.setOnClickListener(null);
    completeBtnView = null;
    audioVoiceView.setOnClickListener(null);
    audioVoiceView = null;
    readWordView.setOnClickListener(null);
    readWordView = null;
    readImgView.setOnClickListener(null);
    readImgView = null;
    recordBtnView.setOnClickListener(null);
    recordBtnView = null;
  }
}
