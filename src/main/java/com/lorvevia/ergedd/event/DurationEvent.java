/*
 * Carries one final int duration, which can be read from the field or from getDuration().
 */
package com.lorvevia.ergedd.event;

public final class DurationEvent {

    public final int duration;

    public DurationEvent(int duration) {
        this.duration = duration;
    }

    public final int getDuration() {
        return duration;
    }
}
