/*
 * Ties a video id to a SimpleAliVideoView instance and a playing flag, so one object records which
 * view shows which video and whether it is playing. It keeps a reference to the view, so the view
 * stays reachable as long as this bean does.
 */
package com.lorvevia.ergedd.data;

import com.lorvevia.ergedd.ui.phone.player.SimpleAliVideoView;

public class SheetVideoOperationBean {

    private boolean isPlay;
    private SimpleAliVideoView simpleAliVideoView;
    private int videoId;

    public SimpleAliVideoView getSimpleAliVideoView() {
        return simpleAliVideoView;
    }

    public int getVideoId() {
        return videoId;
    }

    public boolean isPlay() {
        return isPlay;
    }

    public void setPlay(boolean play) {
        isPlay = play;
    }

    public void setSimpleAliVideoView(SimpleAliVideoView simpleAliVideoView) {
        this.simpleAliVideoView = simpleAliVideoView;
    }

    public void setVideoId(int videoId) {
        this.videoId = videoId;
    }
}
