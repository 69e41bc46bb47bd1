/*
 * Copies the "id", "data" and "orientation" string extras from the launching intent into the
 * matching fields of a GameTransitActivity; when the intent has no extras, or a key is absent, the
 * field keeps the value it already held.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class GameTransitActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    GameTransitActivity substitute = (GameTransitActivity)target;
    // Each line rereads getExtras(), and the second argument of getString is the fallback used
    // when that key is missing.
    substitute.gameId = substitute.getIntent().getExtras() == null ? substitute.gameId : substitute.getIntent().getExtras().getString("id", substitute.gameId);
    substitute.gameData = substitute.getIntent().getExtras() == null ? substitute.gameData : substitute.getIntent().getExtras().getString("data", substitute.gameData);
    substitute.orientation = substitute.getIntent().getExtras() == null ? substitute.orientation : substitute.getIntent().getExtras().getString("orientation", substitute.orientation);
  }
}
