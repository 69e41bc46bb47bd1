/*
 * Mutable holder for two string values, first and second, that can be reached both as public
 * fields and through matching getters and setters.
 */
package com.lorvevia.ergedd.track.bean;

/** @noinspection ALL*/
public class TrackFirst {

    public String first;
    public String second;

    public String getFirst() {
        return first;
    }

    public String getSecond() {
        return second;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    public void setSecond(String second) {
        this.second = second;
    }
}
