package com.lorvevia.ergedd.data;

/**
 * The video part of a sheet description: the id of the video its row plays.
 */
public class SheetVideoBean {

    private int id;

    public int getId() {
        return id;
    }
}
