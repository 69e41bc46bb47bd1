package com.lorvevia.ergedd.ui.phone.player;

import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;

import java.io.File;

/**
 * Callbacks a video view sends to its host. The file callbacks pass the file's md5 along with the
 * file.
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
    void onFileProgress(File file, String md5, int progress);
    void onFileReady(File file, String md5);
    void onReset();
}
