package com.lorvevia.ergedd.data.funlearn;

import java.io.Serializable;

/**
 * One fun-learn course of a FunLearnAlbum. vip is "1" for a paid course; history marks the course
 * last studied. Stored serialized in FunLearnAlbumLastHistoryModel, so it stays Serializable.
 */
public class FunLearnAlbumItem implements Serializable, Cloneable {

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
    public FunLearnAlbumItem clone() {
        try {
            return (FunLearnAlbumItem) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
