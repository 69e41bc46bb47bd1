/*
 * Binds the views of the word-card detail screen to its fields by id and wires eight of them to
 * the activity's single onClick(View) through debounced listeners. The clickable views are also
 * kept in fields of this object so that unbind can detach their listeners. The stars, progress
 * bar, permission notice, record animation and auto-reading views are bound as fields only. unbind
 * nulls every field, then removes the listeners, and can run only once per binding.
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
import com.lorvevia.ergedd.view.togglebutton.ToggleButton;

/**
 * Implements ButterKnife's Unbinder, so calling unbind on this object releases the bound views.
 */
public class ChildWordCardDetailActivity_ViewBinding implements Unbinder {

    /**
     * Null after unbind; the check at the start of unbind relies on this.
     */
    private ChildWordCardDetailActivity target;

    /**
     * Each clickable view is kept here, apart from the activity's field, so that unbind can remove
     * its listener after the activity's fields have been nulled.
     */
    private View viewChildReadPre;
    private View viewChildReadNext;
    private View viewChildReadVoiceAnim;
    private View viewChildReadSence;
    private View viewChildReadRecord;
    private View viewChildReadWord;
    private View viewChildReadingImg;
    private View viewRecordBtn;

/**
 * Must run on the main thread, as the annotation states. target is final so that the listeners
 * below can call it.
 */
@UiThread
public ChildWordCardDetailActivity_ViewBinding(final ChildWordCardDetailActivity target,
                                               View source) {
    // Kept for unbind. The listeners capture the parameter directly and keep calling it until
    // their listener is removed.
    this.target = target;

    // 绑定各UI组件到对应的布局文件中的视图。
    View view;
    // 绑定“前一页”按钮
    view = Utils.findRequiredView(source, R.id.child_read_pre, "field 'preBtn' and method 'onClick'");
    // castView checks that the found view is an ImageView and throws with the field name if it is
    // not.
    target.preBtn = Utils.castView(view, R.id.child_read_pre, "field 'preBtn'", ImageView.class);
    viewChildReadPre = view;
    // ButterKnife's debouncing listener drops repeat taps that arrive before the previous tap is
    // handled. Every clickable view here forwards to the same target.onClick, so that method must
    // tell them apart from the view it receives.
    view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
            target.onClick(v);
        }
    });
    // 绑定“下一页”按钮
    view = Utils.findRequiredView(source, R.id.child_read_next, "field 'nextBtn' and method 'onClick'");
    // Same pattern as above: a required view, a type-checked cast, the view saved for unbind and a
    // debounced click.
    target.nextBtn = Utils.castView(view, R.id.child_read_next, "field 'nextBtn'", ImageView.class);
    viewChildReadNext = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
            target.onClick(v);
        }
    });
    // 绑定“朗读”动画
    view = Utils.findRequiredView(source, R.id.child_read_voice_anim, "field 'audioVoice' and method 'onClick'");
    // The voice animation is clickable and is cast to LottieAnimationView rather than to an image
    // view.
    target.audioVoice = Utils.castView(view, R.id.child_read_voice_anim, "field 'audioVoice'", LottieAnimationView.class);
    viewChildReadVoiceAnim = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
            target.onClick(v);
        }
    });
    // 绑定“查看场景”按钮
    view = Utils.findRequiredView(source, R.id.child_read_sence, "field 'senceBtn' and method 'onClick'");
    target.senceBtn = Utils.castView(view, R.id.child_read_sence, "field 'senceBtn'", ImageView.class);
    viewChildReadSence = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
            target.onClick(v);
        }
    });
    // 绑定“播放录音”按钮
    view = Utils.findRequiredView(source, R.id.child_read_record, "field 'playMyVoice' and method 'onClick'");
    target.playMyVoice = Utils.castView(view, R.id.child_read_record, "field 'playMyVoice'", ImageView.class);
    viewChildReadRecord = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
            target.onClick(v);
        }
    });
    // 绑定“单词”文本
    view = Utils.findRequiredView(source, R.id.child_read_word, "field 'readWord' and method 'onClick'");
    // The word text is clickable too and is cast to TextView.
    target.readWord = Utils.castView(view, R.id.child_read_word, "field 'readWord'", TextView.class);
    viewChildReadWord = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
            target.onClick(v);
        }
    });
    // 绑定“星级评分”视图
    target.star1 = Utils.findRequiredViewAsType(source, R.id.read_voice_start1, "field 'star1'", LottieAnimationView.class);
    // The three stars share one type and get no click listener, so they are not saved for unbind.
    target.star2 = Utils.findRequiredViewAsType(source, R.id.read_voice_start2, "field 'star2'", LottieAnimationView.class);
    target.star3 = Utils.findRequiredViewAsType(source, R.id.read_voice_start3, "field 'star3'", LottieAnimationView.class);
    // 绑定图片视图
    view = Utils.findRequiredView(source, R.id.child_reading_img, "field 'readImg' and method 'onClick'");
    // Cast to RoundedImageView, so a plain ImageView in the layout would fail here.
    target.readImg = Utils.castView(view, R.id.child_reading_img, "field 'readImg'", RoundedImageView.class);
    viewChildReadingImg = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
            target.onClick(v);
        }
    });
    // 绑定“录音按钮”
    view = Utils.findRequiredView(source, R.id.record_btn, "field 'recordBtn' and method 'onClick'");
    // The last clickable view; every binding after it is a field only.
    target.recordBtn = Utils.castView(view, R.id.record_btn, "field 'recordBtn'", ImageView.class);
    viewRecordBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
            target.onClick(v);
        }
    });
    // 绑定“进度条”视图
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.pbar_network_error_loading, "field 'progressBar'", ProgressBar.class);
    // 绑定“权限通知”布局
    target.permissionNotification = Utils.findRequiredViewAsType(source, R.id.permission_notification_layout, "field 'permissionNotification'", LinearLayout.class);
    // 绑定“权限通知标题”视图
    target.pnTitle = Utils.findRequiredViewAsType(source, R.id.permission_notification_title, "field 'pnTitle'", CommonTextView.class);
    // 绑定“权限通知提示”视图
    target.pnTip = Utils.findRequiredViewAsType(source, R.id.permission_notification_tip, "field 'pnTip'", CommonTextView.class);
    // 绑定“录音动画”视图
    target.recordAnima = Utils.findRequiredViewAsType(source, R.id.word_card_record_view, "field 'recordAnima'", LottieAnimationView.class);
    // 绑定“自动阅读开关”视图
    target.autoReading = Utils.findRequiredViewAsType(source, R.id.auto_reading_switch, "field 'autoReading'", ToggleButton.class);
    // 绑定“自动阅读”布局
    target.autoLayout = Utils.findRequiredViewAsType(source, R.id.auto_layout, "field 'autoLayout'", LinearLayout.class);
    // 绑定“自动计时文本”视图
    target.autoTimerText = Utils.findRequiredViewAsType(source, R.id.auto_countdown_timer, "field 'autoTimerText'", TextView.class);
}

    @Override
    public void unbind() {
        ChildWordCardDetailActivity target = this.target;
        // A second unbind throws because the first one nulled target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulled first so that the check above catches any repeated call.
        this.target = null;

        // 解绑所有与目标Activity相关的视图资源
        target.preBtn = null;
        // Every bound field is cleared, including the views that are not clickable, so the
        // activity holds no view after this.
        target.nextBtn = null;
        target.audioVoice = null;
        target.senceBtn = null;
        target.playMyVoice = null;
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
        target.autoReading = null;
        target.autoLayout = null;
        target.autoTimerText = null;

        // 取消按钮点击监听
        viewChildReadPre.setOnClickListener(null);
        // Listeners are removed through the saved views, because the activity's own fields are
        // already null.
        viewChildReadPre = null;
        viewChildReadNext.setOnClickListener(null);
        viewChildReadNext = null;
        viewChildReadVoiceAnim.setOnClickListener(null);
        viewChildReadVoiceAnim = null;
        viewChildReadSence.setOnClickListener(null);
        viewChildReadSence = null;
        viewChildReadRecord.setOnClickListener(null);
        viewChildReadRecord = null;
        viewChildReadWord.setOnClickListener(null);
        viewChildReadWord = null;
        viewChildReadingImg.setOnClickListener(null);
        viewChildReadingImg = null;
        viewRecordBtn.setOnClickListener(null);
        // With all saved views nulled, this object no longer references any view.
        viewRecordBtn = null;
    }
}
