/*
 * Looks up the reading-result activity's views by id and stores them on its fields, and routes
 * taps on the back arrow and the reward button to its onHornClicked. The constructor keeps the two
 * clickable views so that unbind can later detach their listeners. unbind nulls every field,
 * clears those listeners and throws if it is called a second time. Both listeners are debouncing
 * ones that pass the tapped view straight to the activity.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.view.CommonTextView;

public class FollowUpReadingResultActivity_ViewBinding implements Unbinder {
  public FollowUpReadingResultActivity target;

  /**
   * The clickable views are held here only so unbind can remove their listeners.
   */
  public View getRewardView;

  public View titleBackView;

  @UiThread
  public FollowUpReadingResultActivity_ViewBinding(final FollowUpReadingResultActivity target,
      View source) {
    this.target = target;

    View view;
    target.contentLayout = Utils.findRequiredViewAsType(source, R.id.main_layout, "field 'contentLayout'", LinearLayout.class);
    target.titleText = Utils.findRequiredViewAsType(source, R.id.read_result_title, "field 'titleText'", TextView.class);
    target.star1 = Utils.findRequiredViewAsType(source, R.id.read_result_start1, "field 'star1'", LottieAnimationView.class);
    target.star2 = Utils.findRequiredViewAsType(source, R.id.read_result_start2, "field 'star2'", LottieAnimationView.class);
    target.star3 = Utils.findRequiredViewAsType(source, R.id.read_result_start3, "field 'star3'", LottieAnimationView.class);
    target.themeText = Utils.findRequiredViewAsType(source, R.id.read_result_theme, "field 'themeText'", TextView.class);
    target.talkCountText = Utils.findRequiredViewAsType(source, R.id.read_result_talk_count, "field 'talkCountText'", TextView.class);
    target.keyWordText = Utils.findRequiredViewAsType(source, R.id.read_result_key_word, "field 'keyWordText'", CommonTextView.class);
    target.keyWordWarn = Utils.findRequiredViewAsType(source, R.id.read_result_key_word_warn, "field 'keyWordWarn'", CommonTextView.class);
    target.keySentenceText = Utils.findRequiredViewAsType(source, R.id.read_result_key_sentence, "field 'keySentenceText'", CommonTextView.class);
    // One lookup serves both the field and the click handler, so the description names both; the
    // view is then cast for the field and kept for unbinding.
    view = Utils.findRequiredView(source, R.id.title_back, "field 'backButton' and method 'onHornClicked'");
    target.backButton = Utils.castView(view, R.id.title_back, "field 'backButton'", ImageView.class);
    titleBackView = view;
    // ButterKnife's DebouncingOnClickListener ignores a second click that comes right after the
    // first, so a quick double tap does not run onHornClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onHornClicked(v);
      }
    });
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.pbar_network_error_loading, "field 'progressBar'", ProgressBar.class);
    target.mErrorView = Utils.findRequiredViewAsType(source, R.id.img_network_error_layout, "field 'mErrorView'", LinearLayout.class);
    target.startLayout = Utils.findRequiredViewAsType(source, R.id.read_result_start_layout, "field 'startLayout'", LinearLayout.class);
    target.sentenceWarn = Utils.findRequiredViewAsType(source, R.id.read_result_key_sentence_warn, "field 'sentenceWarn'", CommonTextView.class);
    target.resultImg = Utils.findRequiredViewAsType(source, R.id.read_result_img, "field 'resultImg'", RoundedImageView.class);
    target.followDayTv = Utils.findRequiredViewAsType(source, R.id.follow_day_tv, "field 'followDayTv'", CommonTextView.class);
    // Same pattern as the back arrow: the reward view becomes the getReward field and gets its own
    // debounced listener.
    view = Utils.findRequiredView(source, R.id.grown_plan_get_reward, "field 'getReward' and method 'onHornClicked'");
    target.getReward = Utils.castView(view, R.id.grown_plan_get_reward, "field 'getReward'", CommonTextView.class);
    getRewardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onHornClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    FollowUpReadingResultActivity target = this.target;
    // Only the first unbind gets past this check, because this.target is cleared right after it.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.contentLayout = null;
    target.titleText = null;
    target.star1 = null;
    target.star2 = null;
    target.star3 = null;
    target.themeText = null;
    target.talkCountText = null;
    target.keyWordText = null;
    target.keyWordWarn = null;
    target.keySentenceText = null;
    target.backButton = null;
    target.progressBar = null;
    target.mErrorView = null;
    target.startLayout = null;
    target.sentenceWarn = null;
    target.resultImg = null;
    target.followDayTv = null;
    target.getReward = null;

    // Detaching the listeners stops later taps from calling into the released activity, whose
    // fields are now null.
    titleBackView.setOnClickListener(null);
    titleBackView = null;
    getRewardView.setOnClickListener(null);
    getRewardView = null;
  }
}
