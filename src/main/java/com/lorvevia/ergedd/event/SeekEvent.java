/*
 * Holds one public, mutable int seekPosition, set by the constructor, with no getter.
 */
package com.lorvevia.ergedd.event;

public class SeekEvent {

    public int seekPosition;

    public SeekEvent(int seekPosition) {
        this.seekPosition = seekPosition;
    }
}
