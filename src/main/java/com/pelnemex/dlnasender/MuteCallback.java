/*
 * Forwards the result of a mute query to the Player under the "GetMute" key: a failure passes on
 * the error code and message, and a reply passes on a boolean.
 */
package com.pelnemex.dlnasender;

import com.pelnemex.dlnasender.api.listener.DLNAControlCallback;

import org.fourthline.cling.model.action.ActionInvocation;

public final class MuteCallback implements DLNAControlCallback {
    public final Player player;

    public MuteCallback(Player player) {
        this.player = player;
    }

    @Override
    public void onSuccess(ActionInvocation invocation) {

    }

    @Override
    public void onFailure(ActionInvocation invocation, int errorCode, String errorMsg) {
        player.notifyListener("GetMute", errorCode, errorMsg);
    }

    @Override
    public void onReceived(ActionInvocation invocation, Object... extra) {
        boolean b = false;
        // If the reply array is null, b stays false, so the listener hears "not muted" rather than
        // an error. The cast unboxes the first element.
        if (extra != null) {
            b = (boolean) extra[0];
        }
        player.notifyListener("GetMute", b);
    }
}
