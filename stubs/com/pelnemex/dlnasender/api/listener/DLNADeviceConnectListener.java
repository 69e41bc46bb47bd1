// Stand-in for the DLNA sender API (not served by any registry): connection results (2000 = connected).
package com.pelnemex.dlnasender.api.listener;

import com.pelnemex.dlnasender.api.bean.DeviceInfo;

public interface DLNADeviceConnectListener {
    void onConnect(DeviceInfo deviceInfo, int code);

    void onDisconnect(DeviceInfo deviceInfo, int code);
}
