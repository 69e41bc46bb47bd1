/*
 * Receives the manager's cast events on its handler thread: state changes, device lists,
 * connection results and position reports in whole seconds.
 */
package com.lorvevia.ergedd.letsview;

import com.pelnemex.dlnasender.api.bean.DeviceInfo;

import java.util.List;

public interface PlayCallback {

    void onLoading();

    void onPause();

    void onStop();

    void onComplete();

    void onDevicesChanged(List<DeviceInfo> devices, int top);

    void onConnected();

    void onPositionUpdate(int duration,int position);

    void onPlay(boolean isConnect);

    void onError();

    void onConnectFailed();
}
