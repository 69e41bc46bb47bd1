/*
 * Copies intent extras into a WebActivity's routed fields. When an extra is absent, the field
 * keeps the value it already holds, which acts as its default.
 */
package com.lorvevia.ergedd.ui.phone;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class WebActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    WebActivity substitute = (WebActivity)target;
    // String extras are read from the extras bundle only after checking that the bundle is not
    // null. The boolean getters below fall back to the current value on their own.
    substitute.url = substitute.getIntent().getExtras() == null ? substitute.url : substitute.getIntent().getExtras().getString("url", substitute.url);
    substitute.title = substitute.getIntent().getExtras() == null ? substitute.title : substitute.getIntent().getExtras().getString("title", substitute.title);
    substitute.fullScreen = substitute.getIntent().getBooleanExtra("fullScreen", substitute.fullScreen);
    substitute.hideTitleBar = substitute.getIntent().getBooleanExtra("hideTitleBar", substitute.hideTitleBar);
    substitute.hideStateBar = substitute.getIntent().getBooleanExtra("hideStateBar", substitute.hideStateBar);
  }
}
