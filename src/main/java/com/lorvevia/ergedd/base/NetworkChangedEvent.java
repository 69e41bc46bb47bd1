package com.lorvevia.ergedd.base;

/**
 * Posted by NetworkReceiver: whether a network is connected and its ConnectivityManager type
 * (TYPE_WIFI, TYPE_MOBILE, 2 for any other type, -1 when disconnected).
 */
public final class NetworkChangedEvent {
    private final boolean connected;
    private final int networkMode;

    public NetworkChangedEvent(boolean connected, int networkMode) {
        this.connected = connected;
        this.networkMode = networkMode;
    }

    public boolean isConnected() {
        return connected;
    }

    public int getNetworkMode() {
        return networkMode;
    }
}
