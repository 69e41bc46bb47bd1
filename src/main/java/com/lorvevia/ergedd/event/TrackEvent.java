/*
 * Holds a title and an int trackId, both public and still writable after construction.
 */
package com.lorvevia.ergedd.event;

public class TrackEvent {
    public String title;
    public int trackId;

    public TrackEvent(String title, int trackId) {
        this.title = title;
        this.trackId = trackId;
    }
}
