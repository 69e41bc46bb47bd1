/*
 * Read-only icon and link of one floating entry. Missing keys leave id at 0 and the strings null.
 */
package com.lorvevia.ergedd.data;

/**
 * Floating home icon from v1/float_icons.
 */
public class FloatDataBean {

    private int id;
    private String icon;
    private String link;

    public int getId() {
        return id;
    }

    public String getIcon() {
        return icon;
    }

    public String getLink() {
        return link;
    }
}
