// Stand-in for the GY one-click login SDK (not served by any registry): the answer to a request;
// msg is the JSON text the SDK reports (on login success {"data":{"token":..,"expiredTime":..}}).
package com.g.gysdk;

public class GYResponse {

    private final boolean success;
    private final String gyuid;
    private final String msg;

    GYResponse(boolean success, String gyuid, String msg) {
        this.success = success;
        this.gyuid = gyuid;
        this.msg = msg;
    }

    public String getGyuid() {
        return gyuid;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return "GYResponse{success=" + success + ", gyuid=" + gyuid + ", msg=" + msg + "}";
    }
}
