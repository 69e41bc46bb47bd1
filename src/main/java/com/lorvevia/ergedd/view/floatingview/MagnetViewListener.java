/*
 * Callback that receives the FloatingMagnetView on which a click is reported; FloatingViewManager
 * forwards it through setMagnetViewListener.
 */
package com.lorvevia.ergedd.view.floatingview;

public interface MagnetViewListener {
    void onMagnetViewClick(FloatingMagnetView magnetView);
}
