// Stand-in for the GY one-click login SDK (not served by any registry): result of a pre-login or
// login request.
package com.g.gysdk;

public interface GyCallBack {
    void onSuccess(GYResponse response);

    void onFailed(GYResponse response);
}
