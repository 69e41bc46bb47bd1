/*
 * Injects router arguments into the call activity: inject casts the target and copies the intent's
 * int extra "id" into chatId, keeping the field's current value when that extra is absent.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class AiChatTelActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    AiChatTelActivity substitute = (AiChatTelActivity)target;
    substitute.chatId = substitute.getIntent().getIntExtra("id", substitute.chatId);
  }
}
