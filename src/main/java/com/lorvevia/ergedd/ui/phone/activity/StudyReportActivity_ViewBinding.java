/*
 * Binds the study report activity's annotated fields and its share click handler to the inflated
 * layout, and clears them again. The constructor looks up each id and casts the view to the
 * field's type. The share view is also wired to call the activity's onClick through a debouncing
 * listener, and it is kept in shareView. unbind nulls every field, detaches that click listener
 * and drops the target, so a second unbind throws IllegalStateException.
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

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.view.CommonTextView;

public class StudyReportActivity_ViewBinding implements Unbinder {
  private StudyReportActivity target;

  /**
   * Kept only so that unbind can remove the click listener installed on it.
   */
  private View shareView;

  @UiThread
  public StudyReportActivity_ViewBinding(final StudyReportActivity target, View source) {
    this.target = target;

    target.main_layout = Utils.findRequiredViewAsType(source, R.id.main_layout, "field 'main_layout'", RelativeLayout.class);
    target.totalTime = Utils.findRequiredViewAsType(source, R.id.study_report_total_time, "field 'totalTime'", TextView.class);
    target.wordCount = Utils.findRequiredViewAsType(source, R.id.study_report_word, "field 'wordCount'", TextView.class);
    target.videoCount = Utils.findRequiredViewAsType(source, R.id.study_report_video, "field 'videoCount'", TextView.class);
    target.readCount = Utils.findRequiredViewAsType(source, R.id.study_report_read, "field 'readCount'", TextView.class);
    target.qrCodeText = Utils.findRequiredViewAsType(source, R.id.study_report_qrcode_text, "field 'qrCodeText'", TextView.class);
    target.qrCodeImg = Utils.findRequiredViewAsType(source, R.id.study_report_qrcode_img, "field 'qrCodeImg'", ImageView.class);
    // Looked up once and used for both the shareImg field and the click listener, which is why it
    // is cast separately instead of being fetched with findRequiredViewAsType.
    View view = Utils.findRequiredView(source, R.id.study_report_share, "field 'shareImg' and method 'onClick'");
    target.shareImg = Utils.castView(view, R.id.study_report_share, "field 'shareImg'", ImageView.class);
    shareView = view;
    // ButterKnife's debouncing listener drops a repeat click that arrives before the previous one
    // has been handled, so a quick double tap does not open two share dialogs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.pbar_network_error_loading, "field 'progressBar'", ProgressBar.class);
    target.mErrorImageView = Utils.findRequiredViewAsType(source, R.id.img_network_error_default, "field 'mErrorImageView'", ImageView.class);
    target.mErrorTextView = Utils.findRequiredViewAsType(source, R.id.text_network_error, "field 'mErrorTextView'", CommonTextView.class);
    target.mErrorTitleView = Utils.findRequiredViewAsType(source, R.id.title_network_error, "field 'mErrorTitleView'", CommonTextView.class);
    target.errorLayout = Utils.findRequiredViewAsType(source, R.id.img_network_error_layout, "field 'errorLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    StudyReportActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.main_layout = null;
    target.totalTime = null;
    target.wordCount = null;
    target.videoCount = null;
    target.readCount = null;
    target.qrCodeText = null;
    target.qrCodeImg = null;
    target.shareImg = null;
    target.progressBar = null;
    target.mErrorImageView = null;
    target.mErrorTextView = null;
    target.mErrorTitleView = null;
    target.errorLayout = null;

    // Detaching the listener stops a late click from calling onClick on an activity whose fields
    // have already been nulled.
    shareView.setOnClickListener(null);
    shareView = null;
  }
}
