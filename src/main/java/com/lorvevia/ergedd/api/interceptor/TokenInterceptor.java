/*
 * OkHttp interceptor that reacts to an auth failure after the request has been sent. On a 401 it
 * takes this instance's lock. It then either resends with a token that another call has already
 * stored, or takes a new token from the response's Authorization header, stores it in
 * UserTokenStore and resends. If there is no new token, and on any 402, it posts
 * LoginRequiredEvent and returns the response unchanged.
 */
package com.lorvevia.ergedd.api.interceptor;

import android.text.TextUtils;

import com.lorvevia.ergedd.event.LoginRequiredEvent;
import com.lorvevia.ergedd.helper.UserTokenStore;

import de.greenrobot.event.EventBus;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;

public class TokenInterceptor implements Interceptor {

    private Request updateRequestToken(Request request, String token) {
        Request.Builder newBuilder = request.newBuilder();
        // Removing first leaves exactly one Authorization header, holding the raw token; addHeader
        // alone would append a second value.
        newBuilder.removeHeader("Authorization");
        newBuilder.addHeader("Authorization", token);
        return newBuilder.build();
    }

    @NotNull
    @Override
    public Response intercept(Chain chain) throws IOException {
        // Read before sending, so a different value seen later under the lock shows that a
        // concurrent call already replaced the token.
        String userToken = UserTokenStore.getUserToken();

        Request request = chain.request();
        Response response = chain.proceed(request);
        if (response.code() == 401) {
            synchronized (this) {
                try {
                    // Reread under the lock; if the stored token is null, equals throws and the
                    // outer catch returns the 401 response.
                    String newToken = UserTokenStore.getUserToken();
                    //1.token已经被修改过了
                    if (!newToken.equals(userToken)) {
                        try {
                            Request newRequest = updateRequestToken(request, newToken);
                            // OkHttp makes no new request on this call while the 401 is open.
                            response.close();
                            return chain.proceed(newRequest);
                        } catch (Exception ex) {
                            // Any failure of the retry hands back the original 401 response, its body closed.
                            return response;
                        }
                    } else {
                        //2.token没有修改 获取token 更新当前请求 重新请求
                        newToken = response.header("Authorization");
                        if (TextUtils.isEmpty(newToken)) {
                            //3.获取不到新token 通知 重新登录
                            EventBus.getDefault().post(new LoginRequiredEvent());
                            return response;
                        }
                        UserTokenStore.setUserToken(newToken);
                        Request newRequest = updateRequestToken(request, newToken);
                        try {
                            response.close();
                            return chain.proceed(newRequest);
                        } catch (Exception ex) {
                            return response;
                        }
                    }


                } catch (Exception e) {
                    return response;
                }


            }
        } else if (response.code() == 402) {
            EventBus.getDefault().post(new LoginRequiredEvent());
        }
        return response;
    }
}
