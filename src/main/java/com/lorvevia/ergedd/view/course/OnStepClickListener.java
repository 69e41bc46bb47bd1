/*
 * Receives the zero-based index, 0 to 4, of a tapped course map step.
 */
package com.lorvevia.ergedd.view.course;

public interface OnStepClickListener {
    void onStepClick(int step);
}
