/*
 * Holds one public, mutable boolean shuffled, set by the constructor, with no getter.
 */
package com.lorvevia.ergedd.event;

public class ShuffleEvent {

    public boolean shuffled;

    public ShuffleEvent(boolean shuffled) {
        this.shuffled = shuffled;
    }
}
