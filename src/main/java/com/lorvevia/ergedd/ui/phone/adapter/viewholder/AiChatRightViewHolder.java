/*
 * Binds one right-side chat message row that carries a local audio path and a score. initViews
 * caches the child views. bindMessage shows the score badge, the local-audio icon or its playing
 * animation, the system-audio animation and the interpretation panel from the ChatMsgModel, then
 * wires three tap handlers that call the AiChatActionListener. Interpretation either collapses
 * locally or requests content behind a spinner. The translate icon here only forwards the text and
 * has no panel. A one-shot layout pass sizes the divider to the measured content width.
 */
package com.lorvevia.ergedd.ui.phone.adapter.viewholder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.data.chat.ChatMsgModel;
import com.lorvevia.ergedd.ui.phone.adapter.BaseViewHolder;
import com.lorvevia.ergedd.ui.phone.adapter.listener.AiChatActionListener;
import com.lorvevia.ergedd.util.DisplayUtils;
import com.lorvevia.ergedd.util.Utility;

public class AiChatRightViewHolder extends BaseViewHolder {

    public ConstraintLayout mainLayout;
    public ImageView translateIcon;
    public TextView msgText;
    public ProgressBar interpretationProgress;
    public ImageView interpretationIcon;
    public ImageView audioIcon;
    public LottieAnimationView audioAnimView;
    public LottieAnimationView myAudioAnimView;
    public RelativeLayout contentLayout;
    public LinearLayout scoreLayout;
    public TextView scoreText;
    public View boundaryView;
    public TextView interpretationText;


    /**
     * These are the divider's side inset and top gap in pixels. Unlike the left row, there is no
     * maximum-width cap.
     */
    public int marginSmall = DisplayUtils.dpToPx(14f);
    public int marginMedium = DisplayUtils.dpToPx(19f);

    public AiChatRightViewHolder(Context context, int layoutRes, ViewGroup parent) {
        super(context, layoutRes, parent);
    }

    @Override
    public void initViews(View itemView) {
        mainLayout = itemView.findViewById(R.id.aichatright_main_lay);
        msgText = itemView.findViewById(R.id.aichatright_msg);
        audioIcon = itemView.findViewById(R.id.aichatrigh_audio);
        myAudioAnimView = itemView.findViewById(R.id.aichatrigh_my_audio_svgaimage);
        interpretationIcon = itemView.findViewById(R.id.aichatright_interpretation);
        translateIcon = itemView.findViewById(R.id.aichatright_translate);
        audioAnimView = itemView.findViewById(R.id.aichatright_audio_svgaimage);
        boundaryView = itemView.findViewById(R.id.aichatright_boundary);
        interpretationText = itemView.findViewById(R.id.aichatright_msg_interpretation);
        contentLayout = itemView.findViewById(R.id.aichatright_content_layout);
        scoreText = itemView.findViewById(R.id.aichatrigh_score);
        scoreLayout = itemView.findViewById(R.id.aichatrigh_score_layout);
        interpretationProgress = itemView.findViewById(R.id.aichatright_interpretation_progress);
    }

    public void bindMessage(ChatMsgModel item, int position, AiChatActionListener listener) {
        if (item == null) {
            return;
        }
        String text = TextUtils.isEmpty(item.getMsg()) ? "" : item.getMsg();
        msgText.setText(text);
        String my_audio_path = item.getMy_audio_path();
        float score = item.getScore();
        // Icon visibility is first set from whether a path exists, and the isPlayLocalAudio block
        // below sets it again by the same rule.
        if (TextUtils.isEmpty(my_audio_path)) {
            audioIcon.setVisibility(View.GONE);
        } else {
            audioIcon.setVisibility(View.VISIBLE);
        }
        // A zero or negative score hides the badge. A positive score is truncated toward zero by
        // the int cast, so 87.9 shows as 87.
        if (score <= 0) {
            scoreLayout.setVisibility(View.GONE);
        } else {
            scoreText.setText("" + (int) score);
            scoreLayout.setVisibility(View.VISIBLE);
        }

        // While system audio plays, its animation takes the translate icon's place, so translation
        // cannot be tapped in that state.
        if (item.isPlaySystemAudio()) {
            translateIcon.setVisibility(View.GONE);
            audioAnimView.setVisibility(View.VISIBLE);
        } else {
            translateIcon.setVisibility(View.VISIBLE);
            audioAnimView.setVisibility(View.GONE);
        }

        // While the local recording plays, an animation replaces its icon. Otherwise the icon
        // returns only when a path exists.
        if (item.isPlayLocalAudio()) {
            audioIcon.setVisibility(View.GONE);
            myAudioAnimView.setVisibility(View.VISIBLE);
        } else {
            audioIcon.setVisibility(TextUtils.isEmpty(my_audio_path) ? View.GONE : View.VISIBLE);
            myAudioAnimView.setVisibility(View.GONE);
        }

        boolean showInterpretation = item.isShowInterpretation();
        String interpretation = item.getInterpretationMsg();
        // The divider follows the interpretation text's visibility, and both branches clear any
        // spinner left from an earlier request.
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

        translateIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.handleClick(v);
                // A request fires only for a non-empty message with a listener present. Neither a
                // spinner nor a model flag changes here.
                if (!TextUtils.isEmpty(text) && listener != null) {
                    listener.onRightTranslate(text, position);
                }
            }
        });

        interpretationIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.handleClick(v);
                // As in the left row, visible text collapses locally and clears the flag, and
                // hidden text triggers a request.
                if (interpretationText.getVisibility() == View.VISIBLE) {
                    interpretationText.setVisibility(View.GONE);
                    boundaryView.setVisibility(View.GONE);
                    interpretationIcon.setSelected(false);
                    item.setShowInterpretation(false);
                } else {
                    // The spinner replaces the icon until the next bind. showInterpretation is not
                    // set here, so a rebind with the flag still false shows the plain icon again.
                    if (!TextUtils.isEmpty(text) && listener != null) {
                        interpretationProgress.setVisibility(View.VISIBLE);
                        interpretationIcon.setVisibility(View.GONE);
                        listener.onRightInterpret(text, position);
                    }
                }
            }
        });

        audioIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.handleClick(v);
                // The path is passed without an emptiness check. The icon is visible only when the
                // path is non-empty and local audio is not playing.
                if (listener != null) {
                    listener.onRightAudioPlay(my_audio_path, position);
                }
            }
        });

        // This callback removes itself on its first call, so it runs once per bind, after the
        // content layout has been measured.
        contentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                contentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int parentWidth = contentLayout.getMeasuredWidth();
                // At a density where 14 dp is 42 px, a 900 px content layout leaves an 816 px
                // divider, which exactly fills the space between both insets.
                int limitWidth = parentWidth - marginSmall * 2;
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(limitWidth, DisplayUtils.dpToPx(1f));
                // The divider is anchored under the operation row. Because these params are new,
                // they replace any layout rules the divider had in XML.
                layoutParams.addRule(RelativeLayout.BELOW, R.id.aichatright_opera);
                layoutParams.leftMargin = marginSmall;
                layoutParams.rightMargin = marginSmall;
                layoutParams.topMargin = marginMedium;
                boundaryView.setLayoutParams(layoutParams);
            }
        });
    }
}
