/*
 * Callback receiving a step's model and adapter position, as FunLearnMapHolder reports clicks.
 */
package com.lorvevia.ergedd.view.funlearn.listener;

import com.lorvevia.ergedd.data.funlearn.FunLearnModel;

public interface FunLearnStepListener {
    void onStepClick(FunLearnModel model, int position);
}
