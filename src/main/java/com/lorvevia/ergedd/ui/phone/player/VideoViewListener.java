package com.lorvevia.ergedd.ui.phone.player;

import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;

import java.io.File;

/**
 * Callbacks a video view sends to its host. The cache callbacks pass the source url along with the
 * cached file.
 */
public interface VideoViewListener {
    void onPrepared();
    void onCompletion();
    void onError(ErrorInfo errorInfo);
    void onPositionUpdate(long position);
    void onInfo(InfoBean infoBean);
    void onLoadingBegin();
    void onLoadingEnd();
    void onStateChanged(int newState);
    void onCacheProgress(File file, String url, int progress);
    void onCacheComplete(File file, String url);
    void onRenderingStart();
}
