/*
 * Binds one left-side chat message row. initViews caches the child views, and bindMessage sets the
 * message text, the audio-playing state, and the translation and interpretation panels from flags
 * on the ChatMsgModel. It then wires three tap handlers. Each handler either collapses a panel
 * locally or asks the AiChatActionListener for content, showing a spinner in the icon's place
 * meanwhile. The model's show flags are the state kept between binds, and every bind redraws the
 * panels from them. A one-shot layout pass sizes the divider above the interpretation text to the
 * measured content width.
 */
package com.lorvevia.ergedd.ui.phone.adapter.viewholder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.data.chat.ChatMsgModel;
import com.lorvevia.ergedd.ui.phone.adapter.BaseViewHolder;
import com.lorvevia.ergedd.ui.phone.adapter.listener.AiChatActionListener;
import com.lorvevia.ergedd.util.DeviceUtils;
import com.lorvevia.ergedd.util.DisplayUtils;
import com.lorvevia.ergedd.util.Utility;

public class AiChatLeftViewHolder extends BaseViewHolder {

    public ConstraintLayout mainLayout;
    public TextView msgText;
    public ImageView audioIcon;
    public LottieAnimationView audioAnimView;
    public TextView translateText;
    public ImageView interpretationIcon;
    public ImageView translateIcon;
    public ProgressBar interpretationProgress;
    public ProgressBar translateProgress;
    /**
     * Its measured width, read after layout, decides how wide the interpretation divider becomes.
     */
    public RelativeLayout contentLayout;
    public View boundaryView;
    public TextView interpretationText;

    /**
     * These pixel sizes are computed once per holder. marginSmall is the divider's side inset,
     * marginMedium its top gap, and maxWidth caps the divider on large screens.
     */
    public int marginSmall = DisplayUtils.dpToPx(14f);
    public int marginMedium = DisplayUtils.dpToPx(19f);
    public int maxWidth = DisplayUtils.dpToPx(420f);

    public AiChatLeftViewHolder(Context context, int layoutRes, ViewGroup parent) {
        super(context, layoutRes, parent);
    }

    @Override
    public void initViews(View itemView) {
        mainLayout = itemView.findViewById(R.id.aichatleft_main_lay);
        msgText = itemView.findViewById(R.id.aichatleft_msg);
        audioIcon = itemView.findViewById(R.id.aichatleft_audio);
        audioAnimView = itemView.findViewById(R.id.aichatleft_audio_svgaimage);
        translateText = itemView.findViewById(R.id.aichatleft_msg_translate);
        interpretationIcon = itemView.findViewById(R.id.aichatleft_interpretation);
        translateIcon = itemView.findViewById(R.id.aichatleft_translate);
        boundaryView = itemView.findViewById(R.id.aichatleft_boundary);
        interpretationText = itemView.findViewById(R.id.aichatleft_msg_interpretation);
        contentLayout = itemView.findViewById(R.id.aichatleft_content_layout);
        interpretationProgress = itemView.findViewById(R.id.aichatleft_interpretation_progress);
        translateProgress = itemView.findViewById(R.id.aichatleft_translate_progress);
    }

    public void bindMessage(ChatMsgModel item, String extra, int position, AiChatActionListener listener) {
        if (item == null) {
            return;
        }
        // A null or empty message becomes "". Because each request handler below checks this
        // captured text, an empty message disables the audio, translate-request and
        // interpret-request taps, while collapsing an open panel still works.
        String text = TextUtils.isEmpty(item.getMsg()) ? "" : item.getMsg();
        msgText.setText(text);

        // While system audio for this message plays, the Lottie animation takes the static speaker
        // icon's place.
        if (item.isPlaySystemAudio()) {
            audioIcon.setVisibility(View.GONE);
            audioAnimView.setVisibility(View.VISIBLE);
        } else {
            audioIcon.setVisibility(View.VISIBLE);
            audioAnimView.setVisibility(View.GONE);
        }

        // Both branches hide the spinner and show the icon, clearing any loading state the holder
        // held from an earlier tap. The selected state marks the icon as active. The text is set
        // only when shown, so a hidden text view keeps whatever it held before.
        boolean showTranslate = item.isShowTranslate();
        String translate = item.getTranslateMsg();
        if (showTranslate) {
            translateText.setText(translate);
            translateText.setVisibility(View.VISIBLE);
            translateProgress.setVisibility(View.GONE);
            translateIcon.setVisibility(View.VISIBLE);
            translateIcon.setSelected(true);
        } else {
            translateText.setVisibility(View.GONE);
            translateProgress.setVisibility(View.GONE);
            translateIcon.setVisibility(View.VISIBLE);
            translateIcon.setSelected(false);
        }

        // This mirrors the translation block, and the divider is shown or hidden together with the
        // interpretation text.
        boolean showInterpretation = item.isShowInterpretation();
        String interpretation = item.getInterpretationMsg();
        if (showInterpretation) {
            interpretationText.setText(interpretation);
            interpretationText.setVisibility(View.VISIBLE);
            boundaryView.setVisibility(View.VISIBLE);
            interpretationProgress.setVisibility(View.GONE);
            interpretationIcon.setVisibility(View.VISIBLE);
            interpretationIcon.setSelected(true);
        } else {
            interpretationText.setVisibility(View.GONE);
            boundaryView.setVisibility(View.GONE);
            interpretationProgress.setVisibility(View.GONE);
            interpretationIcon.setVisibility(View.VISIBLE);
            interpretationIcon.setSelected(false);
        }

        // Handlers are reassigned on every bind, so each one captures this row's item, text,
        // position and listener, not a previous row's.
        audioIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.handleClick(v);
                if (!TextUtils.isEmpty(text) && listener != null) {
                    listener.onLeftAudioPlay(text, position);
                }
            }
        });

        interpretationIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.handleClick(v);
                // The toggle is decided by the text view's current visibility, not by the model
                // flag. If the text is visible, it collapses locally and clears the flag.
                // Otherwise interpretation is requested.
                if (interpretationText.getVisibility() == View.VISIBLE) {
                    interpretationText.setVisibility(View.GONE);
                    boundaryView.setVisibility(View.GONE);
                    interpretationIcon.setSelected(false);
                    item.setShowInterpretation(false);
                } else {
                    // The spinner stays in the icon's place until the next bind. This handler
                    // leaves showInterpretation unchanged, unlike the translate handler, so a
                    // rebind with the flag still false restores the plain icon with no text.
                    if (!TextUtils.isEmpty(text) && listener != null) {
                        interpretationProgress.setVisibility(View.VISIBLE);
                        interpretationIcon.setVisibility(View.GONE);
                        listener.onLeftInterpret(text, position);
                    }
                }
            }
        });
        translateIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.handleClick(v);
                // Collapsing hides only the text, because the translation panel has no divider of
                // its own.
                if (translateText.getVisibility() == View.VISIBLE) {
                    translateText.setVisibility(View.GONE);
                    translateIcon.setSelected(false);
                    item.setShowTranslate(false);
                } else {
                    // The translate flag is set to true at request time. A rebind before the
                    // translation arrives therefore shows the text view with whatever
                    // getTranslateMsg returns at that moment.
                    if (!TextUtils.isEmpty(text) && listener != null) {
                        translateProgress.setVisibility(View.VISIBLE);
                        translateIcon.setVisibility(View.GONE);
                        listener.onLeftTranslate(text, position);
                        item.setShowTranslate(true);
                    }
                }
            }
        });

        // The content width is unknown until layout, so the divider is sized in a global-layout
        // callback. Each bind adds a new callback of this kind.
        contentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes it run once, not on every later layout pass.
                contentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int parentWidth = contentLayout.getMeasuredWidth();
                // At a density where 14 dp is 42 px, a 1500 px layout gives 1500 - 84 = 1416 px.
                // On a large screen where maxWidth is 1260 px, this is clamped to 1260.
                int limitWidth = parentWidth - marginSmall * 2;
                if (DeviceUtils.isLargeScreen(itemView.getContext()) && limitWidth > maxWidth) {
                    limitWidth = maxWidth;
                }

                // The divider is 1 dp tall, and BELOW anchors it under the translation layout.
                // Because these params are new, they replace any rules or margins the divider had
                // in XML.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(limitWidth, DisplayUtils.dpToPx(1f));
                layoutParams.addRule(RelativeLayout.BELOW, R.id.aichatleft_translate_layout);
                layoutParams.leftMargin = marginSmall;
                layoutParams.rightMargin = marginSmall;
                layoutParams.topMargin = marginMedium;
                boundaryView.setLayoutParams(layoutParams);
            }
        });
    }
}
