/*
 * Row holder for one step. It shows an icon chosen from the model's label, shows the indicator
 * only when the row is selected, and reports clicks on the icon to the listener. bind must run
 * before a click so that the saved model and position are current.
 */
package com.lorvevia.ergedd.view.funlearn.adapter;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.data.funlearn.FunLearnModel;
import com.lorvevia.ergedd.util.Utility;
import com.lorvevia.ergedd.view.funlearn.listener.FunLearnStepListener;

public class FunLearnMapHolder extends  RecyclerView.ViewHolder{

    @BindView(R.id.funlearnmap_step_indicator)
    ImageView stepIndicator;

    @BindView(R.id.funlearnmap_step_img)
    ImageView stepImg;

    /**
     * model and position are kept from the last bind, so a click reports the row as it is
     * currently bound.
     */
    public FunLearnModel model;
    public FunLearnStepListener listener;
    public int position;

    public FunLearnMapHolder(View itemView, FunLearnStepListener stepListener) {
        super(itemView);
        this.listener = stepListener;
        ButterKnife.bind(this, itemView);
    }


    /**
     * Unknown labels, including null, fall through to the default icon, because each comparison
     * calls equals on the constant.
     */
    public final int getIconForLabel(String label) {
        if ("animation".equals(label)) {
            return R.drawable.ic_funlearn_card_video;
        } else if ("learn_word".equals(label)) {
            return R.drawable.ic_funlearn_card_speaking;
        } else if ("test".equals(label)) {
            return R.drawable.ic_funlearn_card_quiz;
        } else if ("card".equals(label)){
            return R.drawable.ic_funlearn_card_review;
        } else {
            return R.drawable.ic_funlearn_map_default;
        }
    }

    public void bind(FunLearnModel model, boolean isSelected, int position, boolean loading) {
        this.model = model;
        this.position = position;

        stepImg.setImageResource(getIconForLabel(model.label));

        if (isSelected) {
            this.stepIndicator.setVisibility(View.VISIBLE);
            // The vertical animation starts on each rebind while loading, for example after
            // showLoading; a rebind with loading false starts none.
            if (loading){
                stepIndicator.startAnimation(Utility.createVerticalAnimation(5, 800));
            }
        } else {
            this.stepIndicator.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.funlearnmap_step_img)
    public void onStepClicked(View view){
        Utility.preventRepeatClick(view);
        // With no listener the click goes no further than Utility.preventRepeatClick.
        if (null != listener) {
            listener.onStepClick(model, position);
        }
    }
}
