/*
 * ARouter injector for the player activity. It reads the launch intent's "type" and "id" int
 * extras and its "name" string into routeType, routeVideoId and routeVideoName, keeping each
 * field's current value when an extra is missing. The name is only read when the intent carries an
 * extras bundle at all.
 */
package com.lorvevia.ergedd.ui.phone.player;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class VideoPlayerActivityRead$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    VideoPlayerActivityRead substitute = (VideoPlayerActivityRead)target;
    substitute.routeType = substitute.getIntent().getIntExtra("type", substitute.routeType);
    substitute.routeVideoId = substitute.getIntent().getIntExtra("id", substitute.routeVideoId);
    substitute.routeVideoName = substitute.getIntent().getExtras() == null ? substitute.routeVideoName : substitute.getIntent().getExtras().getString("name", substitute.routeVideoName);
  }
}
