/*
 * Read-only fields with no setters. An omitted int stays 0 and an omitted String stays null, so a
 * video_count of 0 can mean either no videos or a missing key.
 */
package com.lorvevia.ergedd.data;

/**
 * A liked study sheet from v4/like_study_sheets.
 */
public class FilmCollectionData {

    private int id;
    private String name;
    private String description;
    private String image;
    private int video_count;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public int getVideo_count() {
        return video_count;
    }
}
