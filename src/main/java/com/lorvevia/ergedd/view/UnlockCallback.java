/*
 * Listener handed to UnlockDialog by DeleteClickListener. On an automatic unlock it records the
 * confirmation time and posts the delete confirm event; when the dialog is shown it reports a
 * tracking event.
 */
package com.lorvevia.ergedd.view;

import com.lorvevia.ergedd.event.DeleteActionEvent;
import com.lorvevia.track.TrackSdk;

import de.greenrobot.event.EventBus;

class UnlockCallback implements UnlockDialog.UnlockListener {
    public final DeleteClickListener listener;

    public UnlockCallback(DeleteClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAutoUnlocked() {
        // Stamping the time opens the two-minute window in DeleteClickListener, during which the
        // short dialog is used.
        listener.lastConfirmTime = System.currentTimeMillis();
        EventBus.getDefault().post(new DeleteActionEvent(
                "ACTION_DELETE_CONFIRM", -1, ProfileVideoCacheDeleteView.getPageType(listener.view)));
    }

    @Override
    public void onShown() {
        TrackSdk.onEvent("function_show", "calculator.show", null, null, "clear.history");
    }
}
