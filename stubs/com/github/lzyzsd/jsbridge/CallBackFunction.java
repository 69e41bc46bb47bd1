// Stand-in for JsBridge (not served by any registry): the reply channel of a bridge message.
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {
    void onCallBack(String data);
}
