/*
 * Holds one public int position, which can also be read through getPosition().
 */
package com.lorvevia.ergedd.event;

public final class PositionEvent {

    public int position;

    public PositionEvent(int position) {
        this.position = position;
    }

    public final int getPosition() {
        return position;
    }
}
