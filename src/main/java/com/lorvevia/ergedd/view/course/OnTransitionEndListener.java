/*
 * Called by CourseTransitionView's finishTask after playback stops and the overlay hides.
 */
package com.lorvevia.ergedd.view.course;

public interface OnTransitionEndListener {
    void onFinish();
}
