/*
 * Binds AiChatActivity's view fields to views found by id inside a source view, and connects six
 * clickable views to the activity's handler methods through debouncing listeners. The constructor
 * performs every lookup in one pass. A required lookup fails with an exception if its id is
 * absent, and the message names the field or method involved. The clickable views are also kept in
 * this object's own fields so that unbind can detach their listeners. unbind nulls every field it
 * bound on the activity, releases those listeners and can succeed only once.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.view.CommonTextView;
import com.opensource.svgaplayer.SVGAImageView;

public class AiChatActivity_ViewBinding implements Unbinder {
    /**
     * Set in the constructor and cleared by unbind. A null value here means the bindings have
     * already been released.
     */
    public AiChatActivity target;

    /**
     * This field and the five View fields after it each hold one clickable view, kept only so that
     * unbind can remove its listener.
     */
    public View backView;

    public View senceView;

    public View topicView;

    public View languageBgView;

    public View languagesView;

    public View telView;

    @UiThread
    public AiChatActivity_ViewBinding(final AiChatActivity target, View source) {
        this.target = target;

        // Reused for each clickable view. The view is looked up once, cast into the activity field
        // when one exists, stored in a field here, and then given its listener.
        View view;
        // findRequiredView returns a plain View. The AsType variant used on the next lines also
        // casts the result to the declared widget class.
        target.containerView = Utils.findRequiredView(source, R.id.aichat_container, "field 'containerView'");
        target.titleBarView = Utils.findRequiredView(source, R.id.aichat_lyTopBgBar, "field 'titleBarView'");
        target.topBgImgView = Utils.findRequiredViewAsType(source, R.id.aichat_bg_img, "field 'topBgImgView'", ImageView.class);
        target.titleView = Utils.findRequiredViewAsType(source, R.id.aichat_title, "field 'titleView'", TextView.class);
        // The message names both the field and the method because this one view feeds the titleImg
        // field and the onBackClicked handler.
        view = Utils.findRequiredView(source, R.id.aichat_ivBgBack, "field 'titleImg' and method 'onBackClicked'");
        target.titleImg = Utils.castView(view, R.id.aichat_ivBgBack, "field 'titleImg'", ImageView.class);
        backView = view;
        // Butter Knife's debouncing listener suppresses repeat taps that arrive in quick
        // succession, so a double tap does not run the handler twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onBackClicked(clicked);
            }
        });
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.aichat_recyclerView, "field 'recyclerView'", RecyclerView.class);
        target.bottomLay = Utils.findRequiredView(source, R.id.aichat_bottom_lay, "field 'bottomLay'");
        target.speekLayView = Utils.findRequiredView(source, R.id.aichat_speek_lay, "field 'speekLayView'");
        target.recoderLay = Utils.findRequiredView(source, R.id.chat_recoder_lay, "field 'recoderLay'");
        target.svgaImageView = Utils.findRequiredViewAsType(source, R.id.aichat_recoder_svgaimage, "field 'svgaImageView'", SVGAImageView.class);
        target.recoderBottomLay = Utils.findRequiredView(source, R.id.aichat_recoder_bottom_lay, "field 'recoderBottomLay'");
        target.sendTipsView = Utils.findRequiredView(source, R.id.aichat_recoder_send_tips, "field 'sendTipsView'");
        target.cancelImageView = Utils.findRequiredViewAsType(source, R.id.aichat_recoder_cancel_img, "field 'cancelImageView'", ImageView.class);
        target.cancelTipsView = Utils.findRequiredView(source, R.id.aichat_recoder_cancel_tips, "field 'cancelTipsView'");
        target.networkErrorLayout = Utils.findRequiredViewAsType(source, R.id.img_network_error_layout, "field 'networkErrorLayout'", LinearLayout.class);
        target.networkErrorImgView = Utils.findRequiredViewAsType(source, R.id.img_network_error_default, "field 'networkErrorImgView'", ImageView.class);
        target.networkErrorTxtView = Utils.findRequiredViewAsType(source, R.id.text_network_error, "field 'networkErrorTxtView'", TextView.class);
        target.loadingView = Utils.findRequiredViewAsType(source, R.id.pbar_network_error_loading, "field 'loadingView'", ProgressBar.class);
        target.permissionNotification = Utils.findRequiredViewAsType(source, R.id.permission_notification_layout, "field 'permissionNotification'", LinearLayout.class);
        target.pnTitle = Utils.findRequiredViewAsType(source, R.id.permission_notification_title, "field 'pnTitle'", CommonTextView.class);
        target.pnTip = Utils.findRequiredViewAsType(source, R.id.permission_notification_tip, "field 'pnTip'", CommonTextView.class);
        // The scene layout is both stored on the activity and made clickable, following the same
        // pattern as the back view.
        view = Utils.findRequiredView(source, R.id.aichat_sence_layout, "field 'senceLayout' and method 'onSenceClicked'");
        target.senceLayout = Utils.castView(view, R.id.aichat_sence_layout, "field 'senceLayout'", LinearLayout.class);
        senceView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onSenceClicked(clicked);
            }
        });
        // The topic layout is bound the same way: an activity field plus a click handler.
        view = Utils.findRequiredView(source, R.id.aichat_topic_layout, "field 'topicLayout' and method 'onTopicClicked'");
        target.topicLayout = Utils.castView(view, R.id.aichat_topic_layout, "field 'topicLayout'", LinearLayout.class);
        topicView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onTopicClicked(clicked);
            }
        });
        // The language background is cast to ConstraintLayout. If the view under that id is
        // another type, the cast throws.
        view = Utils.findRequiredView(source, R.id.chat_language_bg, "field 'languageBg' and method 'onLanguageBgClicked'");
        target.languageBg = Utils.castView(view, R.id.chat_language_bg, "field 'languageBg'", ConstraintLayout.class);
        languageBgView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onLanguageBgClicked(clicked);
            }
        });
        target.languageMore = Utils.findRequiredViewAsType(source, R.id.chat_language_more, "field 'languageMore'", LinearLayout.class);
        target.languageText = Utils.findRequiredViewAsType(source, R.id.aichat_languages_text, "field 'languageText'", TextView.class);
        target.languageList = Utils.findRequiredViewAsType(source, R.id.rcy_chat_language, "field 'languageList'", RecyclerView.class);
        target.aichatBgLeft = Utils.findRequiredViewAsType(source, R.id.aichat_bg_left, "field 'aichatBgLeft'", ImageView.class);
        target.aichatBgRight = Utils.findRequiredViewAsType(source, R.id.aichat_bg_right, "field 'aichatBgRight'", ImageView.class);
        target.childSpeekLayView = Utils.findRequiredView(source, R.id.child_aichat_speek_lay, "field 'childSpeekLayView'");
        target.childRecyclerView = Utils.findRequiredViewAsType(source, R.id.child_aichat_recyclerView, "field 'childRecyclerView'", RecyclerView.class);
        target.childTips = Utils.findRequiredViewAsType(source, R.id.child_aichat_tips_txt, "field 'childTips'", TextView.class);
        target.tips = Utils.findRequiredViewAsType(source, R.id.aichat_tips_txt, "field 'tips'", TextView.class);
        // This view has no activity field. It exists here only to carry the onLanguagesClicked
        // listener.
        view = Utils.findRequiredView(source, R.id.aichat_languages_layout, "method 'onLanguagesClicked'");
        languagesView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onLanguagesClicked(clicked);
            }
        });
        // The same applies to the tel image: a click target only, with no field on the activity.
        view = Utils.findRequiredView(source, R.id.aichat_tel_img, "method 'onTelClicked'");
        telView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onTelClicked(clicked);
            }
        });
    }

    @Override
    public void unbind() {
        AiChatActivity target = this.target;
        // A second call throws, because target was already cleared by the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target before the other work means any later call also fails, which keeps
        // unbinding to a single pass.
        this.target = null;

        // Each activity field the constructor assigned is set to null, so the activity stops
        // holding the views once unbinding is done.
        target.containerView = null;
        target.titleBarView = null;
        target.topBgImgView = null;
        target.titleView = null;
        target.titleImg = null;
        target.recyclerView = null;
        target.bottomLay = null;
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
        target.senceLayout = null;
        target.topicLayout = null;
        target.languageBg = null;
        target.languageMore = null;
        target.languageText = null;
        target.languageList = null;
        target.aichatBgLeft = null;
        target.aichatBgRight = null;
        target.childSpeekLayView = null;
        target.childRecyclerView = null;
        target.childTips = null;
        target.tips = null;

        // Each listener is detached and its view reference dropped. This runs in the same order
        // the listeners were attached.
        backView.setOnClickListener(null);
        backView = null;
        senceView.setOnClickListener(null);
        senceView = null;
        topicView.setOnClickListener(null);
        topicView = null;
        languageBgView.setOnClickListener(null);
        languageBgView = null;
        languagesView.setOnClickListener(null);
        languagesView = null;
        telView.setOnClickListener(null);
        telView = null;
    }
}
