package com.lorvevia.ergedd.event;

/**
 * Posted when the player has prepared a video and starts playing it.
 */
public final class VideoPlayStartEvent {
    public final int videoId;

    public VideoPlayStartEvent(int videoId) {
        this.videoId = videoId;
    }
}
