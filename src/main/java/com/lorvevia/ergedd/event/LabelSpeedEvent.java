/*
 * Pairs a mutable label String with a float speed; both are public fields and there are no
 * getters.
 */
package com.lorvevia.ergedd.event;

public class LabelSpeedEvent {

    public float speed;

    public String label;

    public LabelSpeedEvent(String label, float speed) {
        this.label = label;
        this.speed = speed;
    }
}
