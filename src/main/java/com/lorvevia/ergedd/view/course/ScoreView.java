/*
 * Shows a title and a rating of zero to three stars, worked out from a score against a total
 * count. Construction inflates view_score_layout and binds the title and star views, which
 * setTitle and setScore then update.
 */
package com.lorvevia.ergedd.view.course;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorvevia.ergedd.R;

public class ScoreView extends FrameLayout {

    @BindView(R.id.viewscore_title)
    TextView titleView;

    @BindView(R.id.viewscore_first)
    ImageView firstStartView;

    @BindView(R.id.viewscore_second)
    ImageView secondStartView;

    @BindView(R.id.viewscore_third)
    ImageView thirdStartView;

    public ScoreView(Context context) {
        this(context, null);
    }

    public ScoreView(Context context, @Nullable @org.jetbrains.annotations.Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScoreView(Context context, @Nullable @org.jetbrains.annotations.Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public final void initView() {
        View view = View.inflate(getContext(), R.layout.view_score_layout, this);
        ButterKnife.bind(this, view);


    }

    /**
     * Each branch sets all three stars, so nothing from an earlier score remains. A score of zero
     * or less gives no stars; otherwise the total is split into thirds by integer division.
     */
    public void setScore(int score, int totalCount) {
        if (score <= 0) {

            firstStartView.setImageResource(R.drawable.ic_course_score_unselect);
            secondStartView.setImageResource(R.drawable.ic_course_score_unselect);
            thirdStartView.setImageResource(R.drawable.ic_course_score_unselect);
            return;
        }
        // For example, totalCount 10 gives 3: scores 1 to 3 light one star, 4 to 6 two, and 7 and
        // up three. With totalCount below 3 the third is 0, so any positive score lights all
        // three.
        int averageCount = totalCount / 3;
        if (score <= averageCount) {

            firstStartView.setImageResource(R.drawable.ic_course_score_select);
            secondStartView.setImageResource(R.drawable.ic_course_score_unselect);
            thirdStartView.setImageResource(R.drawable.ic_course_score_unselect);
        } else if (score <= 2 * averageCount) {

            firstStartView.setImageResource(R.drawable.ic_course_score_select);
            secondStartView.setImageResource(R.drawable.ic_course_score_select);
            thirdStartView.setImageResource(R.drawable.ic_course_score_unselect);
        } else {

            firstStartView.setImageResource(R.drawable.ic_course_score_select);
            secondStartView.setImageResource(R.drawable.ic_course_score_select);
            thirdStartView.setImageResource(R.drawable.ic_course_score_select);
        }
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }
}
