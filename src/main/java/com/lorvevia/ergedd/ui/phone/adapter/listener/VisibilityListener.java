/*
 * Single callback reporting whether something became visible or hidden.
 */
package com.lorvevia.ergedd.ui.phone.adapter.listener;

public interface VisibilityListener {
    void onVisibilityChanged(boolean visible);
}
