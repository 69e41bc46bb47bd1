/*
 * Holds one public, mutable int count, set by the constructor without any range check.
 */
package com.lorvevia.ergedd.event;

public final class CountEvent {

    public int count;

    public CountEvent(int count) {
        this.count = count;
    }
}
