/*
 * Describes a playlist (album) of audio items: names, images, description, ordering weight, item
 * count and age grade. It is Serializable so it can be passed around whole. As with AudioModel,
 * equality and hashing depend only on id.
 */
package com.lorvevia.ergedd.data.audio;

import java.io.Serializable;

public class AudioPlaylistModel implements Serializable {

    private int id;
    private String name;//名称
    private String image;//播放封面
    private String square_image_url;//播放封面
    private String description;//播放介绍
    private int status;//状态
    private int weight;  //权重 排序号
    private int count;//专辑里面电台数量
    private int excellent;
    private int grade;  // 年龄段
    private String ignore_copyrights;

    /**
     * Only id is compared. Two playlists with the same id but different counts or images are
     * equal, and null or any other type gives false.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof AudioPlaylistModel) {
            AudioPlaylistModel model = (AudioPlaylistModel) obj;
            if (model != null && model.id == this.id) {
                return true;
            }
        }

        return false;
    }

    public int getCount() {
        return count;
    }

    public String getDescription() {
        return description;
    }

    public int getExcellent() {
        return excellent;
    }

    public int getGrade() {
        return grade;
    }

    public int getId() {
        return id;
    }

    public String getIgnore_copyrights() {
        return ignore_copyrights;
    }

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public String getSquare_image_url() {
        return square_image_url;
    }

    public int getStatus() {
        return status;
    }

    public int getWeight() {
        return weight;
    }

    /**
     * Matches equals by hashing on id alone, so hash-based collections hold at most one playlist
     * per id.
     */
    @Override
    public int hashCode() {
        return id;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setExcellent(int excellent) {
        this.excellent = excellent;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIgnore_copyrights(String ignore_copyrights) {
        this.ignore_copyrights = ignore_copyrights;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSquare_image_url(String square_image_url) {
        this.square_image_url = square_image_url;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }
}
