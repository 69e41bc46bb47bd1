/*
 * Callbacks from video player controls: sharing, copying the link and reporting; play mode;
 * subtitle choice; boolean feature toggles passed as Boolean objects; speed with its list
 * position; and video source changes.
 */
package com.lorvevia.ergedd.ui.phone.adapter.listener;

import com.lorvevia.ergedd.data.Subtitle;
import com.lorvevia.ergedd.data.TripeSpeed;
import com.lorvevia.ergedd.data.VideoSource;

public interface VideoPlayerListener {

    void onShareMoments();

    void onShareWechat();

    void onPlayModeChanged(int playMode);

    void onCopyLink();

    void onReport();

    void onSubtitleChanged(Subtitle subtitle);

    void onFindSubtitleChanged(Boolean enabled);

    void onPrecisionLearningChanged(Boolean enabled);

    void onNoSubtitleChanged(Boolean enabled);

    void onWordCardChanged(Boolean enabled);
    void onSpeedChanged(TripeSpeed speed, int pos);
    void onSourceChanged(VideoSource source);
}
