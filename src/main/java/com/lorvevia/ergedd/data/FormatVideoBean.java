/*
 * Pairs a list of Video with an int itemType that starts at 0, read and written through plain
 * getters and setters with no checks.
 */
package com.lorvevia.ergedd.data;

import java.util.List;

/**
 * <p>
 * 格式化视频集合
 * </p>
 */
public class FormatVideoBean {

    private List<Video> videos;
    private int itemType = 0;

    public int getItemType() {
        return itemType;
    }

    public List<Video> getVideos() {
        return videos;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public void setVideos(List<Video> videos) {
        this.videos = videos;
    }
}
