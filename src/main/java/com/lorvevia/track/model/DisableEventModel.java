package com.lorvevia.track.model;

/**
 * One disabled event of the tracking config: m is the event module, k the event key.
 */
public class DisableEventModel {

    private String m;
    private String k;

    public String getM() {
        return m;
    }

    public String getK() {
        return k;
    }
}
