package com.lorvevia.ergedd.data.course;

import java.io.Serializable;

/**
 * One course of a CourseAlbum. vip is "1" for a paid course; history marks the course last studied.
 * Stored serialized in CourseAlbumLastHistoryModel, so it stays Serializable.
 */
public class CourseAlbumItem implements Serializable, Cloneable {

    private int id;
    private String title;
    private String cover;
    private String description;
    private String vip;
    private boolean history;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCover() {
        return cover;
    }

    public String getDescription() {
        return description;
    }

    public String getVip() {
        return vip;
    }

    public boolean isHistory() {
        return history;
    }

    public void setHistory(boolean history) {
        this.history = history;
    }

    /**
     * A shallow copy, so flagging the copy as history leaves the album's own item unflagged.
     */
    @Override
    public CourseAlbumItem clone() {
        try {
            return (CourseAlbumItem) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
