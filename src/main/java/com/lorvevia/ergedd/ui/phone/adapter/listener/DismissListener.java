/*
 * Single no-argument callback invoked when something is dismissed.
 */
package com.lorvevia.ergedd.ui.phone.adapter.listener;

public interface DismissListener {
    void onDismiss();
}
