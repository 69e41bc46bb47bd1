/*
 * Copies routed launch values into a VipWebActivity. The "url", "title" and "source" strings are
 * read only when the intent has an extras bundle; otherwise the fields keep their current values.
 * The "hideTitleBar" and "hideStateBar" booleans are read straight from the intent. Each falls
 * back to the field's current value when its key is missing, which is false for a freshly created
 * activity.
 */
package com.lorvevia.ergedd.ui.phone;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class VipWebActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    VipWebActivity substitute = (VipWebActivity)target;
    substitute.launchUrl = substitute.getIntent().getExtras() == null ? substitute.launchUrl : substitute.getIntent().getExtras().getString("url", substitute.launchUrl);
    substitute.title = substitute.getIntent().getExtras() == null ? substitute.title : substitute.getIntent().getExtras().getString("title", substitute.title);
    substitute.source3 = substitute.getIntent().getExtras() == null ? substitute.source3 : substitute.getIntent().getExtras().getString("source", substitute.source3);
    substitute.hideTitleBar = substitute.getIntent().getBooleanExtra("hideTitleBar", substitute.hideTitleBar);
    substitute.hideStateBar = substitute.getIntent().getBooleanExtra("hideStateBar", substitute.hideStateBar);
  }
}
