/*
 * Single no-argument callback signalling that an animation has finished.
 */
package com.lorvevia.ergedd.ui.phone.adapter.listener;

public interface AnimationEndListener {
    void onAnimationEnd();
}
