// Stand-in for the DLNA sender API (not served by any registry): results of renderer actions
// ("Start", "GetState" with a Constant.State, "UpdatePosition" with a PositionInfo).
package com.pelnemex.dlnasender.api.listener;

public interface WXDLNAMethodCallback {
    void onSuccess(String actionName, Object obj);

    void onFailure(String actionName, int code, String error);
}
