/*
 * Holds one public, mutable boolean muted, set by the constructor, with no getter.
 */
package com.lorvevia.ergedd.event;

public class MuteEvent {

    public boolean muted;

    public MuteEvent(boolean muted) {
        this.muted = muted;
    }
}
