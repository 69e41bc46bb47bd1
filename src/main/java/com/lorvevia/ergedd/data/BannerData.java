package com.lorvevia.ergedd.data;

import java.io.Serializable;

/**
 * A banner, star, study-plan or tag entry of a home tab.
 */
public class BannerData implements Serializable {

    private int id;
    private String type;
    private String title;
    private String image;
    private String link;

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }
}
