/*
 * Reports the outcome of a set-mute request under "SetMute". Success sends back the value captured
 * at construction, because onSuccess receives no mute state of its own. Failure sends the error
 * code and message.
 */
package com.pelnemex.dlnasender;

import com.pelnemex.dlnasender.api.listener.DLNAControlCallback;

import org.fourthline.cling.model.action.ActionInvocation;

public final class SetMuteCallback implements DLNAControlCallback {
    public final Player player;
    /**
     * The state that was requested, kept only so that onSuccess can echo it back.
     */
    public final boolean mute;

    public SetMuteCallback(Player player, boolean enable) {
        this.player = player;
        this.mute = enable;
    }

    @Override
    public void onSuccess(ActionInvocation invocation) {
        player.notifyListener("SetMute", mute);
    }

    @Override
    public void onFailure(ActionInvocation invocation, int errorCode, String errorMsg) {
        player.notifyListener("SetMute", errorCode, errorMsg);
    }

    @Override
    public void onReceived(ActionInvocation invocation, Object... obj) {
        // do nothing
    }
}
