/*
 * Router injector for CommonWebActivity. It copies the url, title and source extras into
 * launchUrl, title and source2, and reads the hideTitleBar and hideStateBar booleans. In each case
 * the field keeps its current value when the key is missing.
 */
package com.lorvevia.ergedd.ui.phone;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class CommonWebActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    CommonWebActivity substitute = (CommonWebActivity)target;
    // Strings are read only when an extras bundle exists. start() uses the LAUNCH_URL and
    // PARAM_TITLE keys, which this leaves for the fallbacks in onCreate.
    substitute.launchUrl = substitute.getIntent().getExtras() == null ? substitute.launchUrl : substitute.getIntent().getExtras().getString("url", substitute.launchUrl);
    substitute.title = substitute.getIntent().getExtras() == null ? substitute.title : substitute.getIntent().getExtras().getString("title", substitute.title);
    substitute.source2 = substitute.getIntent().getExtras() == null ? substitute.source2 : substitute.getIntent().getExtras().getString("source", substitute.source2);
    substitute.hideTitleBar = substitute.getIntent().getBooleanExtra("hideTitleBar", substitute.hideTitleBar);
    substitute.hideStateBar = substitute.getIntent().getBooleanExtra("hideStateBar", substitute.hideStateBar);
  }
}
