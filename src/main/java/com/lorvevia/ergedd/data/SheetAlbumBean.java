/*
 * Read-only album summary. Being Serializable, it can travel in an intent or bundle, and every
 * field is an int or a String, so serialization needs nothing more. Missing keys leave the ints at
 * 0 and the strings null.
 */
package com.lorvevia.ergedd.data;

import java.io.Serializable;

/**
 * An album entry of a sheet description.
 */
public class SheetAlbumBean implements Serializable {

    private int id;
    private String name;
    private String description;
    private String introduce_text;
    private String image_ver;
    private int resource_count;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getIntroduce_text() {
        return introduce_text;
    }

    public String getImage_ver() {
        return image_ver;
    }

    public int getResource_count() {
        return resource_count;
    }
}
