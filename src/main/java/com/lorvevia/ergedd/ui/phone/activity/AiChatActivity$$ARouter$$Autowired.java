/*
 * ARouter injector for AiChatActivity: inject copies the "id" string extra from the launching
 * intent into languageId, and keeps the field's current value when the intent has no extras or no
 * such key.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class AiChatActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    AiChatActivity substitute = (AiChatActivity)target;
    substitute.languageId = substitute.getIntent().getExtras() == null ? substitute.languageId : substitute.getIntent().getExtras().getString("id", substitute.languageId);
  }
}
