/*
 * Binds CourseSpeakFragment to its layout. The constructor looks up required views by id, assigns
 * five of them to the fragment's fields, and attaches debouncing click listeners that call
 * onPlayClicked, onNextOneClicked, onNextCourseClicked and onBackClicked. The four clicked views
 * are also kept in this object's own fields, so unbind can detach their listeners after nulling
 * the fragment's fields. unbind works only once and throws on a second call.
 */
package com.lorvevia.ergedd.ui.phone.fragment;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.view.course.CourseTransitionView;

public class CourseSpeakFragment_ViewBinding implements Unbinder {
    public CourseSpeakFragment target;

    /**
     * These hold the clicked views for unbind; for next-course and back they are the only
     * references, since the fragment has no field for them.
     */
    public View viewPlay;
    public View viewNextOne;
    public View viewNextCourse;
    public View viewBack;

    @UiThread
    public CourseSpeakFragment_ViewBinding(final CourseSpeakFragment target, View source) {
        this.target = target;

        View view;
        // One lookup serves both the field and the click handler; the text names both in the error
        // if the id is missing.
        view = Utils.findRequiredView(source, R.id.coursespeak_play, "field 'playView' and method 'onPlayClicked'");
        target.playView = view;
        viewPlay = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onPlayClicked();
            }
        });

        // No click listener is set here; the fragment's bindViews attaches a touch listener to
        // this view.
        target.recordView = Utils.findRequiredView(source, R.id.coursespeak_record, "field 'recordView'");

        view = Utils.findRequiredView(source, R.id.coursespeak_next_one, "field 'nextOneView' and method 'onNextOneClicked'");
        target.nextOneView = view;
        viewNextOne = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onNextOneClicked();
            }
        });

        target.recordIngImageView = Utils.findRequiredViewAsType(source, R.id.coursespeak_record_ing, "field 'recordIngImageView'", ImageView.class);
        target.introduceView = Utils.findRequiredViewAsType(source, R.id.coursespeak_introduce, "field 'introduceView'", CourseTransitionView.class);

        // This view is bound only for its click, so it is stored here but not on the fragment.
        view = Utils.findRequiredView(source, R.id.coursespeak_next_course, "method 'onNextCourseClicked'");
        viewNextCourse = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onNextCourseClicked();
            }
        });

        view = Utils.findRequiredView(source, R.id.coursespeak_back, "method 'onBackClicked'");
        viewBack = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBackClicked();
            }
        });
    }

    @Override
    public void unbind() {
        CourseSpeakFragment target = this.target;
        // Nulling target right after the check makes a second unbind throw here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.playView = null;
        target.recordView = null;
        target.nextOneView = null;
        target.recordIngImageView = null;
        target.introduceView = null;

        // Removing each listener drops the inner class's reference to the fragment held by that
        // view.
        viewPlay.setOnClickListener(null);
        viewPlay = null;

        viewNextOne.setOnClickListener(null);
        viewNextOne = null;

        viewNextCourse.setOnClickListener(null);
        viewNextCourse = null;

        viewBack.setOnClickListener(null);
        viewBack = null;
    }
}
