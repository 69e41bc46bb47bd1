/*
 * Connects a CourseReportFragment to its inflated layout. The constructor looks up five required
 * views by id, casts each to its score or transition view type and stores it on the fragment. It
 * also wires the complete button to onCompleteClicked through a debouncing listener. unbind
 * reverses this only once: it nulls the fragment's fields and detaches the listener, and a second
 * call throws.
 */
package com.lorvevia.ergedd.ui.phone.fragment;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.view.course.CourseTransitionView;
import com.lorvevia.ergedd.view.course.ScoreView;

public class CourseReportFragment_ViewBinding implements Unbinder {
    public CourseReportFragment target;

    /**
     * Kept only so unbind can remove the click listener, since the fragment has no field for the
     * complete button.
     */
    public View viewComplete;

    @UiThread
    public CourseReportFragment_ViewBinding(final CourseReportFragment target, View source) {
        this.target = target;

        View view;
        // Each lookup fails when the id is missing or the view has another type; the quoted text
        // names the field in that error.
        target.cartoontimeScoreView = Utils.findRequiredViewAsType(source, R.id.coursereport_cartoontime, "field 'cartoontimeScoreView'", ScoreView.class);
        target.spellexplainScoreView = Utils.findRequiredViewAsType(source, R.id.coursereport_spellexplain, "field 'spellexplainScoreView'", ScoreView.class);
        target.sentenceScoreView = Utils.findRequiredViewAsType(source, R.id.coursereport_sentence, "field 'sentenceScoreView'", ScoreView.class);
        target.gamelearnScoreView = Utils.findRequiredViewAsType(source, R.id.coursereport_gamelearn, "field 'gamelearnScoreView'", ScoreView.class);
        target.introduceView = Utils.findRequiredViewAsType(source, R.id.coursereport_introduce, "field 'introduceView'", CourseTransitionView.class);
        view = Utils.findRequiredView(source, R.id.coursereport_complete, "method 'onCompleteClicked'");
        viewComplete = view;
        // The debouncing listener drops rapid repeat taps, so onCompleteClicked is not run twice
        // by one burst of taps.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCompleteClicked();
            }
        });
    }

    @Override
    public void unbind() {
        CourseReportFragment target = this.target;
        // Clearing target first makes any later unbind call fail at this check instead of touching
        // views that are already released.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.cartoontimeScoreView = null;
        target.spellexplainScoreView = null;
        target.sentenceScoreView = null;
        target.gamelearnScoreView = null;
        target.introduceView = null;

        viewComplete.setOnClickListener(null);
        viewComplete = null;
    }
}
