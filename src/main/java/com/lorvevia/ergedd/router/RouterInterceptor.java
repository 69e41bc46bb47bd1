/*
 * ARouter interceptor at priority 7 that lets every navigation pass through unchanged. It stores
 * the context at init but never reads it.
 */
package com.lorvevia.ergedd.router;

import android.content.Context;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Interceptor;
import com.alibaba.android.arouter.facade.callback.InterceptorCallback;
import com.alibaba.android.arouter.facade.template.IInterceptor;

@Interceptor(priority = 7)
public class RouterInterceptor implements IInterceptor {
    public Context context;

    @Override
    public void process(Postcard postcard, InterceptorCallback callback) {
        // Either onContinue or onInterrupt must be called here, or ARouter waits until its
        // interceptor timeout before failing the navigation.
        callback.onContinue(postcard);  // 处理完成，交还控制权
    }

    @Override
    public void init(Context context) {
        this.context = context;
    }
}
