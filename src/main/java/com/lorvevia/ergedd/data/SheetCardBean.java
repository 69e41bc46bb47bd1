package com.lorvevia.ergedd.data;

/**
 * A word-card entry of a sheet description.
 */
public class SheetCardBean {

    private String text;
    private String image;

    public String getText() {
        return text;
    }

    public String getImage() {
        return image;
    }
}
