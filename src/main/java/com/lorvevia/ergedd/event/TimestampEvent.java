/*
 * Holds one public long timestamp, set by the constructor, with no getter.
 */
package com.lorvevia.ergedd.event;

public class TimestampEvent {

    public long timestamp;

    public TimestampEvent(long timestamp) {
        this.timestamp = timestamp;
    }
}
