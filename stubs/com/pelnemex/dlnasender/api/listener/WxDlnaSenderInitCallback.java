// Stand-in for the DLNA sender API (not served by any registry): result of DLNASender.init.
package com.pelnemex.dlnasender.api.listener;

public interface WxDlnaSenderInitCallback {
    void onSuccess();

    void onFail(int code, String message);
}
