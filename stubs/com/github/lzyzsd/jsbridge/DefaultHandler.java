// Stand-in for JsBridge (not served by any registry): answers messages the page sends without a
// handler name by acknowledging them with an empty reply.
package com.github.lzyzsd.jsbridge;

public class DefaultHandler implements BridgeHandler {

    @Override
    public void handler(String data, CallBackFunction function) {
        if (function != null) {
            function.onCallBack("");
        }
    }
}
