package com.lorvevia.ergedd.ui.phone.adapter.listener;

import com.lorvevia.ergedd.data.Subtitle;
import com.lorvevia.ergedd.data.TripeSpeed;
import com.lorvevia.ergedd.data.VideoSource;

/**
 * Player state callbacks; the toggle states arrive as boxed Boolean, so a handler that unboxes
 * them must allow for null.
 */
public interface VideoPlayerListener {

    void onPause();

    void onPlay();

    void onProgress(int currentPos);

    void onComplete();

    void onRetry();

    void onSubtitleChanged(Subtitle subtitle);

    void onLockChanged(Boolean lock);

    void onMuteChanged(Boolean isMute);

    void onLoopChanged(Boolean isLoop);

    void onFullScreenChanged(Boolean isFullScreen);
    void onSpeedChanged(TripeSpeed speed, int pos);
    void onSourceChanged(VideoSource source);
}
