/*
 * A mutable holder for one liked sentence: its text, the album and video it belongs to, a like id,
 * the like time, and a start position. All access goes through plain getters and setters that do
 * no validation.
 */
package com.lorvevia.ergedd.data;

public class SentenceData {

    private int album_id;
    private String album_name;
    private int like_id;
    /**
     * The like time is kept as a raw string; it is never parsed and its format is never checked.
     */
    private String liked_at;
    private String sentence;
    /**
     * A long here, unlike the double in SectionBean, so a fractional position cannot be stored.
     */
    private long start_at;
    private int video_id;

    public int getAlbum_id() {
        return album_id;
    }

    public String getAlbum_name() {
        return album_name;
    }

    public int getLike_id() {
        return like_id;
    }

    public String getLiked_at() {
        return liked_at;
    }

    public String getSentence() {
        return sentence;
    }

    public long getStart_at() {
        return start_at;
    }

    public int getVideo_id() {
        return video_id;
    }

    public void setAlbum_id(int album_id) {
        this.album_id = album_id;
    }

    public void setAlbum_name(String album_name) {
        this.album_name = album_name;
    }

    public void setLike_id(int like_id) {
        this.like_id = like_id;
    }

    public void setLiked_at(String liked_at) {
        this.liked_at = liked_at;
    }

    public void setSentence(String sentence) {
        this.sentence = sentence;
    }

    public void setStart_at(long start_at) {
        this.start_at = start_at;
    }

    public void setVideo_id(int video_id) {
        this.video_id = video_id;
    }
}
