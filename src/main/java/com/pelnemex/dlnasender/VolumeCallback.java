/*
 * Reports a volume query under "GetVolume". The first reply value is cached in player.volume and
 * forwarded. A null reply is forwarded as null and leaves the cache untouched. A failure passes on
 * the error code and message.
 */
package com.pelnemex.dlnasender;

import com.pelnemex.dlnasender.api.listener.DLNAControlCallback;

import org.fourthline.cling.model.action.ActionInvocation;

public final class VolumeCallback implements DLNAControlCallback {
    public final Player player;

    public VolumeCallback(Player player) {
        this.player = player;
    }

    @Override
    public void onSuccess(ActionInvocation invocation) {

    }

    @Override
    public void onFailure(ActionInvocation invocation, int errorCode, String errorMsg) {
        player.notifyListener("GetVolume", errorCode, errorMsg);
    }

    @Override
    public void onReceived(ActionInvocation invocation, Object... extra) {
        if (extra != null) {
            // This cast throws ClassCastException if the first element is not an Integer, and
            // nothing here catches it.
            player.volume = (Integer) extra[0];
            player.notifyListener("GetVolume", extra[0]);
        } else {
            player.notifyListener("GetVolume", null);
        }
    }
}
