/*
 * ARouter degrade service registered at /degrade/service. When a navigation target cannot be
 * found, onLost shows a centred toast asking the user to upgrade to the latest version. init
 * stores the context, but onLost does not use it.
 */
package com.lorvevia.ergedd.router;

import android.content.Context;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.facade.service.DegradeService;
import com.lorvevia.ergedd.util.ToastUtil;

/**
 * Degrade
 *
 */
@Route(path = "/degrade/service")
public class DegradeServiceImpl implements DegradeService {
    public Context context;

    @Override
    public void onLost(Context context, Postcard postcard) {
        ToastUtil.showCenterToast("当前版本不支持查看此内容，请升级到最新版本吧~");
    }

    @Override
    public void init(Context context) {
        this.context = context;
    }
}
