/*
 * Read-only name, image, icon and link. There is no id field, so entries can only be told apart by
 * these strings.
 */
package com.lorvevia.ergedd.data;

/**
 * One game entry of the v3_games_data config list.
 */
public class GameDataBean {

    private String name;
    private String image;
    private String icon;
    private String link;

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getIcon() {
        return icon;
    }

    public String getLink() {
        return link;
    }
}
