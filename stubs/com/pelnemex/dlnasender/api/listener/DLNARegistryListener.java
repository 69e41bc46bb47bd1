// Stand-in for the DLNA sender API (not served by any registry): told of the renderers found.
package com.pelnemex.dlnasender.api.listener;

import com.pelnemex.dlnasender.api.bean.DeviceInfo;

import java.util.List;

public abstract class DLNARegistryListener {

    public void onRenderDeviceChanged(List<DeviceInfo> deviceList) {
    }
}
