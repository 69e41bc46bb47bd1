/*
 * Handles the OK button of the short confirmation dialog by posting an ACTION_DELETE_CONFIRM
 * DeleteActionEvent on the default EventBus, tagged with the page type of the owning delete view.
 */
package com.lorvevia.ergedd.view;

import android.view.View;

import com.lorvevia.ergedd.event.DeleteActionEvent;

import de.greenrobot.event.EventBus;

class ConfirmClickListener implements View.OnClickListener {
    public final DeleteClickListener listener;

    public ConfirmClickListener(DeleteClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        EventBus.getDefault().post(new DeleteActionEvent(
                "ACTION_DELETE_CONFIRM", -1, ProfileVideoCacheDeleteView.getPageType(listener.view)));
    }
}
