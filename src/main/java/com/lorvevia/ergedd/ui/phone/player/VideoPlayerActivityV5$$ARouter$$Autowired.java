/*
 * Copies launch-intent extras into static fields of VideoPlayerActivityV5 when ARouter injects
 * that activity. The int extras "videoId" and "albumId" go into pageIndex and albumId, and the
 * float extra "start_at" goes into playbackSpeed2. Any missing extra keeps the field's current
 * value as its default.
 */
package com.lorvevia.ergedd.ui.phone.player;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class VideoPlayerActivityV5$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    VideoPlayerActivityV5 substitute = (VideoPlayerActivityV5)target;
    VideoPlayerActivityV5.pageIndex = substitute.getIntent().getIntExtra("videoId", VideoPlayerActivityV5.pageIndex);
    VideoPlayerActivityV5.albumId = substitute.getIntent().getIntExtra("albumId", VideoPlayerActivityV5.albumId);
    VideoPlayerActivityV5.playbackSpeed2 = substitute.getIntent().getFloatExtra("start_at", VideoPlayerActivityV5.playbackSpeed2);
  }
}
