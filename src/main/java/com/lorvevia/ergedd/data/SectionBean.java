/*
 * Holds a start and an end position as doubles; nothing checks that start_at is not after end_at.
 */
package com.lorvevia.ergedd.data;

public class SectionBean {

    private double end_at;
    private double start_at;

    public double getEnd_at() {
        return end_at;
    }

    public double getStart_at() {
        return start_at;
    }

    public void setEnd_at(double end_at) {
        this.end_at = end_at;
    }

    public void setStart_at(double start_at) {
        this.start_at = start_at;
    }
}
