/*
 * Holds one public, mutable boolean visible, set by the constructor, with no getter.
 */
package com.lorvevia.ergedd.event;

public class VisibilityEvent {

    public boolean visible;

    public VisibilityEvent(boolean visible) {
        this.visible = visible;
    }
}
