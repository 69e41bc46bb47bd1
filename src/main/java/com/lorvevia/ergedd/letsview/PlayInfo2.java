/*
 * Holds the manager's current state code, stored start position and target device; the manager
 * reads and writes it from its callbacks.
 */
package com.lorvevia.ergedd.letsview;

import com.pelnemex.dlnasender.api.bean.DeviceInfo;

public class PlayInfo2 {

    /**
     * Starts at 3, the code stored for a Stop report, so a fresh object reads as stopped.
     */
    public int state = 3;

    public int position;
    public DeviceInfo device;

    public int getState() {
        return state;
    }

    public int getPosition() {
        return position;
    }
    public DeviceInfo getDevice() {
        return device;
    }

    public void setState(int state) {
        if (this.state != state) {
            this.state = state;
        }
    }

    public void setPosition(int position) {
        this.position = position;

    }
    public void setDevice(DeviceInfo device) {
        this.device = device;
    }


}
