package com.lorvevia.ergedd.ui.phone.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class ChildAiChatActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    ChildAiChatActivity substitute = (ChildAiChatActivity)target;
    // Keeps each field's current value when its extra is absent. roleId comes from the "id" extra
    // and lessonId from "lessionId"; onCreate later overwrites each only when its launch extra is
    // present.
    substitute.roleId = substitute.getIntent().getExtras() == null ? substitute.roleId : substitute.getIntent().getExtras().getString("id", substitute.roleId);
    substitute.lessonId = substitute.getIntent().getIntExtra("lessionId", substitute.lessonId);
  }
}
