/*
 * Thin wrapper over the ARouter singleton. It builds Postcards from a Uri or a path string and
 * injects routed parameters into a target object. It is normally reached through the shared
 * instance held in Holder.
 */
package com.lorvevia.ergedd.router;

import android.net.Uri;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;

public class RouterHelper {
    /**
     * The constructor is public, so instances other than the Holder one can also be created.
     */
    public RouterHelper() {
    }

    public static RouterHelper getInstance() {
        return RouterHelper.Holder.getInstance();
    }

    /**
     * 构建Postcard路由参数对象
     */
    public Postcard postcardFromUri(Uri uri) {
        // The returned Postcard still needs navigation() to be called; building it does not move
        // anywhere.
        return ARouter.getInstance().build(uri);
    }

    /**
     * 构建Postcard路由参数对象
     *
     * @param url 要跳转的url
     */
    public Postcard postcardFromPath(String url) {
        return ARouter.getInstance().build(url);
    }

    /**
     * Inject params and services.
     *
     * @param thiz this
     */
    public void inject(Object thiz) {
        // Any exception from injection is swallowed, so a target that fails to inject simply keeps
        // its field defaults.
        try {
            ARouter.getInstance().inject(thiz);
        } catch (Exception e) {
        }
    }

    public static abstract class Holder {
        public static RouterHelper instance = new RouterHelper();

        public static RouterHelper getInstance() {
            return instance;
        }
    }
}
