/*
 * Two no-argument callbacks, one for confirm and one for cancel.
 */
package com.lorvevia.ergedd.ui.phone.adapter.listener;

public interface ConfirmListener {
    void onConfirm();

    /**
     * Cancel.
     */
    void onCancel();
}
