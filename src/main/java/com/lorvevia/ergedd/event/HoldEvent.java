/*
 * Holds one public, mutable boolean held, set by the constructor, with no getter.
 */
package com.lorvevia.ergedd.event;

public class HoldEvent {

    public boolean held;

    public HoldEvent(boolean held){
        this.held = held;
    }
}
