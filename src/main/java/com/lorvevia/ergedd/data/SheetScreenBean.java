package com.lorvevia.ergedd.data;

/**
 * A screen (category) entry of a sheet description.
 */
public class SheetScreenBean {

    private String name;
    private String image;

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }
}
