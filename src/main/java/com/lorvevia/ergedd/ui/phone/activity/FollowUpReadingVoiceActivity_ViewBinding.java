/*
 * Looks up the views of a follow-up reading screen's layout, stores them in the fields of a
 * FollowUpReadingVoiceActivity, and attaches click handlers to some of them; unbind later undoes
 * both. The constructor finds each view by resource id inside the source view and casts it to the
 * field's type. For eight clickable views it also keeps the view in a field of this object and
 * sets a debouncing listener that passes the clicked view to target.onHornClicked. unbind may run
 * only once after construction: it nulls every bound activity field, clears each stored listener
 * and drops the activity reference.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.view.CircleProgressBar;
import com.lorvevia.ergedd.view.CommonTextView;
import com.lorvevia.ergedd.view.gradientextview.GradienTextView;

public class FollowUpReadingVoiceActivity_ViewBinding implements Unbinder {

  /**
   * The activity that receives the bindings. unbind sets it to null, and that null is how a second
   * unbind call is detected.
   */
  public FollowUpReadingVoiceActivity target;

  /**
   * These fields hold the clickable views only so unbind can remove their listeners later. Each is
   * the same object that was assigned to the matching activity field.
   */
  public View nextBtnLayoutView;
  public View permissionSetView;
  public View recordBtnView;
  public View playBtnLayoutView;
  public View exitLayoutView;
  public View exitCancelView;
  public View exitConfirmView;
  public View voiceStopImgLayoutView;

  /**
   * Must run on the UI thread because it reads views and sets listeners. If an id is missing from
   * source or a view has the wrong class, the Utils lookups throw, so the layout must contain
   * every id used here.
   */
  @UiThread
  public FollowUpReadingVoiceActivity_ViewBinding(final FollowUpReadingVoiceActivity target, View source) {
    this.target = target;

    View view;
    target.contentLayout = Utils.findRequiredViewAsType(source, R.id.content_layout, "field 'contentLayout'", RelativeLayout.class);
    target.voiceImg = Utils.findRequiredViewAsType(source, R.id.read_voice_img, "field 'voiceImg'", LottieAnimationView.class);
    target.voiceStopImg = Utils.findRequiredViewAsType(source, R.id.read_voice_stop_img, "field 'voiceStopImg'", ImageView.class);
    // The description names both the field and the handler method, so an error message for a
    // missing view shows both uses.
    view = Utils.findRequiredView(source, R.id.grown_plan_get_reward, "field 'nextBtnLayout' and method 'onHornClicked'");
    target.nextBtnLayout = Utils.castView(view, R.id.grown_plan_get_reward, "field 'nextBtnLayout'", CommonTextView.class);
    nextBtnLayoutView = view;
    // DebouncingOnClickListener ignores further clicks that arrive in quick succession after one
    // it handled, so a rapid double tap reaches onHornClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // All eight clickable views call this same handler, so onHornClicked has to tell them
        // apart by the clicked view, for example by its id.
        target.onHornClicked(clicked);
      }
    });
    target.sentenceText = Utils.findRequiredViewAsType(source, R.id.read_voice_sentence, "field 'sentenceText'", GradienTextView.class);
    view = Utils.findRequiredView(source, R.id.read_voice_permission_set, "field 'permissionSet' and method 'onHornClicked'");
    target.permissionSet = Utils.castView(view, R.id.read_voice_permission_set, "field 'permissionSet'", CommonTextView.class);
    permissionSetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onHornClicked(clicked);
      }
    });
    target.noPermissionLayout = Utils.findRequiredViewAsType(source, R.id.ll_no_permission, "field 'noPermissionLayout'", ConstraintLayout.class);
    target.wordImg = Utils.findRequiredViewAsType(source, R.id.read_voice_word_img, "field 'wordImg'", RoundedImageView.class);
    target.startLayout = Utils.findRequiredViewAsType(source, R.id.read_voice_start_layout, "field 'startLayout'", LinearLayout.class);
    // The three star animations are separate required views. A layout that drops one of them fails
    // binding.
    target.star1 = Utils.findRequiredViewAsType(source, R.id.read_voice_start1, "field 'star1'", LottieAnimationView.class);
    target.star2 = Utils.findRequiredViewAsType(source, R.id.read_voice_start2, "field 'star2'", LottieAnimationView.class);
    target.star3 = Utils.findRequiredViewAsType(source, R.id.read_voice_start3, "field 'star3'", LottieAnimationView.class);
    view = Utils.findRequiredView(source, R.id.read_voice_record, "field 'recordBtn' and method 'onHornClicked'");
    target.recordBtn = Utils.castView(view, R.id.read_voice_record, "field 'recordBtn'", ImageView.class);
    recordBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onHornClicked(clicked);
      }
    });
    // The listener goes on the playBtnLayout container. The playBtn animation inside it, bound
    // below, gets no listener of its own.
    view = Utils.findRequiredView(source, R.id.read_voice_play, "field 'playBtnLayout' and method 'onHornClicked'");
    target.playBtnLayout = Utils.castView(view, R.id.read_voice_play, "field 'playBtnLayout'", LinearLayout.class);
    playBtnLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onHornClicked(clicked);
      }
    });
    // Bound as a plain field only; taps on it reach the handler through the enclosing
    // playBtnLayout.
    target.playBtn = Utils.findRequiredViewAsType(source, R.id.read_voice_play_img, "field 'playBtn'", LottieAnimationView.class);
    view = Utils.findRequiredView(source, R.id.read_voice_exit_layout, "field 'exitLayout' and method 'onHornClicked'");
    target.exitLayout = Utils.castView(view, R.id.read_voice_exit_layout, "field 'exitLayout'", LinearLayout.class);
    exitLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onHornClicked(clicked);
      }
    });
    // Both exitCancel and exitConfirm report to the same handler, which separates cancel from
    // confirm using the clicked view.
    view = Utils.findRequiredView(source, R.id.read_voice_exit_cancel, "field 'exitCancel' and method 'onHornClicked'");
    target.exitCancel = Utils.castView(view, R.id.read_voice_exit_cancel, "field 'exitCancel'", ImageView.class);
    exitCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onHornClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.read_voice_exit_confirm, "field 'exitConfirm' and method 'onHornClicked'");
    target.exitConfirm = Utils.castView(view, R.id.read_voice_exit_confirm, "field 'exitConfirm'", ImageView.class);
    exitConfirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onHornClicked(clicked);
      }
    });
    target.recordStartLayout = Utils.findRequiredViewAsType(source, R.id.read_voice_record_start, "field 'recordStartLayout'", LinearLayout.class);
    target.recordProgress = Utils.findRequiredViewAsType(source, R.id.read_voice_record_progress, "field 'recordProgress'", CircleProgressBar.class);
    target.recordProgressImg = Utils.findRequiredViewAsType(source, R.id.read_voice_record_progress_img, "field 'recordProgressImg'", LottieAnimationView.class);
    target.voiceLayout = Utils.findRequiredViewAsType(source, R.id.read_voice_lav, "field 'voiceLayout'", LinearLayout.class);
    // Clicks go to the stop layout rather than the voiceStopImg bound earlier, so the whole layout
    // area is the tap target.
    view = Utils.findRequiredView(source, R.id.read_voice_stop_img_layout, "field 'voiceStopImgLayout' and method 'onHornClicked'");
    target.voiceStopImgLayout = Utils.castView(view, R.id.read_voice_stop_img_layout, "field 'voiceStopImgLayout'", LinearLayout.class);
    voiceStopImgLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onHornClicked(clicked);
      }
    });
    // The loading, network error and permission notice views are bound without listeners, so the
    // activity controls them only through these fields.
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.pbar_network_error_loading, "field 'progressBar'", ProgressBar.class);
    target.mErrorView = Utils.findRequiredViewAsType(source, R.id.img_network_error_layout, "field 'mErrorView'", LinearLayout.class);
    target.permissionNotification = Utils.findRequiredViewAsType(source, R.id.permission_notification_layout, "field 'permissionNotification'", LinearLayout.class);
    target.pnTitle = Utils.findRequiredViewAsType(source, R.id.permission_notification_title, "field 'pnTitle'", CommonTextView.class);
    target.pnTip = Utils.findRequiredViewAsType(source, R.id.permission_notification_tip, "field 'pnTip'", CommonTextView.class);
  }

  /**
   * After this returns, the activity's view fields are null, so any later code that uses them
   * without a check would throw.
   */
  @Override
  public void unbind() {
    FollowUpReadingVoiceActivity target = this.target;
    // A second call throws because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before the fields are, so even a call that stops partway leaves
    // this object marked as unbound.
    this.target = null;

    // Clearing the activity's fields means the activity no longer keeps these views from being
    // released.
    target.contentLayout = null;
    target.voiceImg = null;
    target.voiceStopImg = null;
    target.nextBtnLayout = null;
    target.sentenceText = null;
    target.permissionSet = null;
    target.noPermissionLayout = null;
    target.wordImg = null;
    target.startLayout = null;
    target.star1 = null;
    target.star2 = null;
    target.star3 = null;
    target.recordBtn = null;
    target.playBtnLayout = null;
    target.playBtn = null;
    target.exitLayout = null;
    target.exitCancel = null;
    target.exitConfirm = null;
    target.recordStartLayout = null;
    target.recordProgress = null;
    target.recordProgressImg = null;
    target.voiceLayout = null;
    target.voiceStopImgLayout = null;
    target.progressBar = null;
    target.mErrorView = null;
    target.permissionNotification = null;
    target.pnTitle = null;
    target.pnTip = null;

    // The listeners are anonymous classes that capture target, so removing them frees the activity
    // even if the views outlive it.
    nextBtnLayoutView.setOnClickListener(null);
    nextBtnLayoutView = null;
    permissionSetView.setOnClickListener(null);
    permissionSetView = null;
    recordBtnView.setOnClickListener(null);
    recordBtnView = null;
    playBtnLayoutView.setOnClickListener(null);
    playBtnLayoutView = null;
    exitLayoutView.setOnClickListener(null);
    exitLayoutView = null;
    exitCancelView.setOnClickListener(null);
    exitCancelView = null;
    exitConfirmView.setOnClickListener(null);
    exitConfirmView = null;
    voiceStopImgLayoutView.setOnClickListener(null);
    voiceStopImgLayoutView = null;
  }
}
