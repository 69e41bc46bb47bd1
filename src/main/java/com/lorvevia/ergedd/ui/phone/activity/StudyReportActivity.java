/*
 * Shows a study report for the current user: total study time, counts of word cards, videos and
 * sentences, a highlighted reminder line and a QR code. When nobody is logged in it shows zeros
 * and a placeholder image. onCreate binds views, hides the loading overlay, fills the report once
 * and tracks a show event. The share button opens a StudyShareDialog whose callbacks share a
 * snapshot of the report through WeChatShare, either as a chat share or a moments share. The
 * dialog is kept in a field so onDestroy can dismiss it.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.ActivityUtils;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.data.RequestUIState;
import com.lorvevia.ergedd.data.User;
import com.lorvevia.ergedd.ui.base.UIBaseActivity;
import com.lorvevia.ergedd.ui.phone.adapter.listener.ConfirmListener;
import com.lorvevia.ergedd.util.Md5Utils;
import com.lorvevia.ergedd.util.QrCodeUtils;
import com.lorvevia.ergedd.util.SpannableUtils;
import com.lorvevia.ergedd.util.Utility;
import com.lorvevia.ergedd.util.share.WeChatShare;
import com.lorvevia.ergedd.view.CommonTextView;
import com.lorvevia.ergedd.view.dialog.StudyShareDialog;
import com.lorvevia.track.TrackSdk;

import java.util.HashMap;
import java.util.Map;

@Route(path = "/home/studyReport")
public class StudyReportActivity extends UIBaseActivity {

    @BindView(R.id.main_layout)
    RelativeLayout main_layout;
    @BindView(R.id.study_report_total_time)
    TextView totalTime;
    @BindView(R.id.study_report_word)
    TextView wordCount;
    @BindView(R.id.study_report_video)
    TextView videoCount;
    @BindView(R.id.study_report_read)
    TextView readCount;
    @BindView(R.id.study_report_qrcode_text)
    TextView qrCodeText;
    @BindView(R.id.study_report_qrcode_img)
    ImageView qrCodeImg;
    @BindView(R.id.study_report_share)
    ImageView shareImg;

    @BindView(R.id.pbar_network_error_loading)
    ProgressBar progressBar;
    @BindView(R.id.img_network_error_default)
    ImageView mErrorImageView;
    @BindView(R.id.text_network_error)
    CommonTextView mErrorTextView;
    @BindView(R.id.title_network_error)
    CommonTextView mErrorTitleView;
    @BindView(R.id.img_network_error_layout)
    LinearLayout errorLayout;

    private RequestUIState requestState = new RequestUIState();
    private final String pageName = "study_report";
    /**
     * Replaced on each share click, so onDestroy dismisses only the latest dialog.
     */
    private StudyShareDialog shareDialog;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study_report);

        ButterKnife.bind(this);
        setStatusBarForImageAndHideNavigation();
        setupHeader();
        bindReportData();

        // Fires on every onCreate, which includes re-creation after a configuration change.
        TrackSdk.onEvent("study.report","study.report.show","0",null,null);
    }

    @Override
    public void onDestroy() {
        if(shareDialog != null){
            // dismissAllowingStateLoss avoids a state-loss exception when the activity's state has
            // already been saved by the time it is destroyed.
            shareDialog.dismissAllowingStateLoss();
            shareDialog = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @OnClick({R.id.study_report_share})
    public void onClick(View v) {
        Utility.handleViewClick(v);
        int id = v.getId();

        if (id == R.id.study_report_share) {
            shareDialog = new StudyShareDialog();
            // Confirm shares to a chat (isCircle false), and onCancel also shares, to moments
            // (isCircle true); neither callback simply closes the dialog.
            shareDialog.setShareListener(new ConfirmListener() {
                @Override
                public void onConfirm() {
                    shareReport(false);
                }

                @Override
                public void onCancel() {
                    shareReport(true);
                }
            });
            // Uses the top activity's fragment manager rather than this activity's; the cast fails
            // if the top activity is not a FragmentActivity.
            shareDialog.show(((FragmentActivity)ActivityUtils.getTopActivity()).getSupportFragmentManager(),"StudyShareDialog");
        }
    }

    private void shareReport(boolean isCircle) {
        // The share is tracked before the network check, so a share blocked by a network error is
        // still counted.
        TrackSdk.onEvent("share", "share.dialog.click", "",isCircle?"moment":"wechat","study.report");

        boolean neterror = Utility.isNetworkError(mActivity);
        if (neterror) {
            String error = mActivity.getString(R.string.net_work_share_button_error_title);
            ToastUtils.showShort(error);
            return;
        }
        // The share button is hidden only while main_layout is drawn to a bitmap, which keeps it
        // out of the shared image, and is shown again afterwards.
        shareImg.setVisibility(View.GONE);
        Bitmap bitmap = Utility.viewToBitmap(main_layout);
        WeChatShare.create(mActivity)
                .shareImage(bitmap, isCircle);
        shareImg.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
        View parentView = (View) progressBar.getParent();
        parentView.setVisibility(View.GONE);
    }

    private void bindReportData() {
        // Only the logged-in branch reads the User; if the user is logged in but there is no
        // current User, every view keeps the content its layout defines.
        if(Utility.isLoggedIn()){
            User user = User.getCurrent();
            if (user != null) {
                String totalTimeStr = user.study_hours_text;
                // A null or empty hours text falls back to "0" plus the hour unit, the same text
                // shown when logged out.
                if(TextUtils.isEmpty(totalTimeStr)){
                    totalTimeStr = "0" + getString(R.string.hour);
                }
                totalTime.setText(totalTimeStr);
                wordCount.setText(user.card_count + getString(R.string.profile_pieces));
                videoCount.setText(user.video_play_count + getString(R.string.profile_episode));
                readCount.setText(user.sentence_count + getString(R.string.profile_sentence));
                int day = user.study_day_text;
                // The reminder is formatted with the study day count, and color_FF0B00 is applied
                // from the first occurrence of study_text up to the start of day_text; indexOf
                // gives -1 for either bound that is not found.
                String warn = getString(R.string.study_report_warn, day);
                SpannableStringBuilder text = SpannableUtils.colorRange(this, warn, getResources().getColor(R.color.color_FF0B00),
                        warn.indexOf(getString(R.string.study_text)), warn.indexOf(getString(R.string.day_text)));
                qrCodeText.setText(text);

                // The QR link is qr_code_url plus two query parameters: code, which is the user
                // id, and s, which is the MD5 hex of that id. It is rendered as a 100dp by 100dp
                // bitmap, and a null bitmap leaves the image view unchanged.
                String QrCode = Md5Utils.md5Hex(user.id);
                Map<String, String> param = new HashMap<>();
                param.put("code", user.id);
                param.put("s", QrCode);

                Bitmap img = QrCodeUtils.createQrCode(Utility.appendUrlParams(user.qr_code_url, param), Utility.dp2px(100), Utility.dp2px(100));
                if (null != img) {
                    qrCodeImg.setImageBitmap(img);
                }
            }
        } else {
            // Logged-out users see zero for every count and day, and a default square image in
            // place of the QR code.
            totalTime.setText("0" + getString(R.string.hour));
            wordCount.setText("0" + getString(R.string.profile_pieces));
            videoCount.setText("0" + getString(R.string.profile_episode));
            readCount.setText("0" + getString(R.string.profile_sentence));
            String warn = getString(R.string.study_report_warn, 0);
            SpannableStringBuilder text = SpannableUtils.colorRange(this, warn, getResources().getColor(R.color.color_FF0B00),
                    warn.indexOf(getString(R.string.study_text)), warn.indexOf(getString(R.string.day_text)));
            qrCodeText.setText(text);
            qrCodeImg.setImageResource(R.drawable.default_image_square);
        }
    }

    private void setupHeader() {
        // The overlay is hidden straight away because the report is filled from User data within
        // onCreate itself.
        hideProgress();
        setStatusMargin(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, Utility.dp2px(50)));
    }
}
