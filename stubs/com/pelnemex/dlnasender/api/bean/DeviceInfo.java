// Stand-in for the DLNA sender API (not served by any registry): a renderer that was found.
package com.pelnemex.dlnasender.api.bean;

public class DeviceInfo {

    private final String name;
    private final Object device;

    public DeviceInfo(String name, Object device) {
        this.name = name;
        this.device = device;
    }

    public String getName() {
        return name;
    }

    /** The renderer this entry stands for; equal for entries of the same renderer. */
    public Object getDevice() {
        return device;
    }
}
