/*
 * Numbers the events of one session. Each getAtomicInteger call returns the next count, starting
 * at 1, and restarts the millisecond clock that getInterval reads. getInterval therefore measures
 * the time since the last count, or since construction.
 */
package com.lorvevia.track.model;

import com.lorvevia.track.util.DeviceUtil;

import java.util.concurrent.atomic.AtomicInteger;

public class TrackSession {
    private String sessionId;
    private AtomicInteger atomicInteger;
    private long tempTimeStamp;
    private long interval;

    public TrackSession() {
        this.sessionId = DeviceUtil.get16UUID();
        this.atomicInteger = new AtomicInteger();
        this.tempTimeStamp = System.currentTimeMillis();
    }

    public int getAtomicInteger() {
        tempTimeStamp = System.currentTimeMillis();
        return atomicInteger.incrementAndGet();
    }

    public long getInterval() {
        return System.currentTimeMillis() - tempTimeStamp;
    }

    public String getSessionId() {
        return sessionId;
    }
}
