/*
 * Has the same shape as its sibling bean: two public string fields, first and second, each with a
 * plain getter and setter and no validation.
 */
package com.lorvevia.ergedd.track.bean;

/** @noinspection ALL*/
public class TrackSecond {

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
