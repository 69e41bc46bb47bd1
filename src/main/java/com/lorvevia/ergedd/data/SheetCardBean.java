package com.lorvevia.ergedd.data;

/**
 * A word-card entry of a sheet description.
 */
public class SheetCardBean {

    private String text;

    public String getText() {
        return text;
    }
}
