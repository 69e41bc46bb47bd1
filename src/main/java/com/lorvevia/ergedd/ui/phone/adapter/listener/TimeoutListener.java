/*
 * Single no-argument callback invoked when a timeout occurs.
 */
package com.lorvevia.ergedd.ui.phone.adapter.listener;

public interface TimeoutListener {
    public void onTimeout();
}
