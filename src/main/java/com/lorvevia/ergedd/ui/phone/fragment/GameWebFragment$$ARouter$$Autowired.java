/*
 * Copies the fragment's string arguments into its fields: url, title, id, data and name fill url,
 * title, gameId, data and gameName.
 */
package com.lorvevia.ergedd.ui.phone.fragment;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class GameWebFragment$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    GameWebFragment substitute = (GameWebFragment)target;
    // The fragment must have an arguments bundle; otherwise getArguments() is null and this line
    // throws.
    substitute.url = substitute.getArguments().getString("url");
    substitute.title = substitute.getArguments().getString("title");
    substitute.gameId = substitute.getArguments().getString("id");
    substitute.data = substitute.getArguments().getString("data");
    substitute.gameName = substitute.getArguments().getString("name");
  }
}
