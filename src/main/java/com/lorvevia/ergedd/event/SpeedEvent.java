/*
 * Pairs a mutable label String with a float speed, both public fields.
 */
package com.lorvevia.ergedd.event;

public class SpeedEvent {

    public float speed;

    public String label;

    public SpeedEvent(String label, float speed) {
        this.label = label;
        this.speed = speed;
    }
}
