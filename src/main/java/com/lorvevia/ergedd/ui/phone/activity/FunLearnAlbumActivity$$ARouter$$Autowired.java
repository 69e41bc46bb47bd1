/*
 * Copies the "id" string extra from the launch intent into FunLearnAlbumActivity.albumId when
 * ARouter injects that activity.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class FunLearnAlbumActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    FunLearnAlbumActivity substitute = (FunLearnAlbumActivity)target;
    // With no extras, or extras without an "id" key, albumId keeps its current value.
    substitute.albumId = substitute.getIntent().getExtras() == null ? substitute.albumId : substitute.getIntent().getExtras().getString("id", substitute.albumId);
  }
}
