/*
 * Turns a renderer's position reply from Cling's PositionInfo model into the library's own
 * PositionInfo bean and reports it to the Player under "GetPosition". Failures and a null reply go
 * under the same key with an error code and message, so a listener handles both outcomes through
 * one key.
 */
package com.pelnemex.dlnasender;

import com.pelnemex.dlnasender.api.listener.DLNAControlCallback;
import com.pelnemex.wxcastcommonlib.logger.WXCastLog;

import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.support.model.PositionInfo;

public final class PositionCallback implements DLNAControlCallback {
    private static final String TAG = "q";

    public final Player player;

    public PositionCallback(Player player) {
        this.player = player;
    }

    @Override
    public void onSuccess(ActionInvocation invocation) {

    }

    @Override
    public void onFailure(ActionInvocation invocation, int errorCode, String errorMsg) {
        player.notifyListener("GetPosition", errorCode, errorMsg);
    }

    @Override
    public void onReceived(ActionInvocation invocation, Object... obj) {
        if (obj == null) {
            // A null reply becomes error 3103 rather than a null value, so it reaches the
            // listener's error path.
            player.notifyListener("GetPosition", 3103, "obj is null!!!");
            return;
        }

        PositionInfo position = (PositionInfo) obj[0];
        // The name is fully qualified because the simple name PositionInfo already refers to
        // Cling's imported class.
        com.pelnemex.dlnasender.api.bean.PositionInfo positionInfo = new com.pelnemex.dlnasender.api.bean.PositionInfo(position);
        WXCastLog.d(TAG, "getPositionInfo onReceived:" + positionInfo.getRelTime());
        player.notifyListener("GetPosition", positionInfo);
    }
}
