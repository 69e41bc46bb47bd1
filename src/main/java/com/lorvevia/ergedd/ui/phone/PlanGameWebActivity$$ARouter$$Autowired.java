/*
 * Copies routed launch values into a PlanGameWebActivity. launchUrl takes the "url" string only
 * when the intent has an extras bundle. smallLessonEnter takes the "small_lesson" boolean. Each
 * field keeps its current value when its key is absent.
 */
package com.lorvevia.ergedd.ui.phone;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class PlanGameWebActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    PlanGameWebActivity substitute = (PlanGameWebActivity)target;
    substitute.launchUrl = substitute.getIntent().getExtras() == null ? substitute.launchUrl : substitute.getIntent().getExtras().getString("url", substitute.launchUrl);
    substitute.smallLessonEnter = substitute.getIntent().getBooleanExtra("small_lesson", substitute.smallLessonEnter);
  }
}
