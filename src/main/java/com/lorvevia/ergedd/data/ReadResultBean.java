/*
 * A mutable holder for one read result: a name, icon and video title, two string arrays, and
 * integer star, talk count and video id values. Each field has one getter and one setter that
 * store and return the value unchanged, with no checks. The snake_case field names are kept in the
 * accessor names.
 */
package com.lorvevia.ergedd.data;

public class ReadResultBean {

    private String icon;
    /**
     * The setters store the caller's array reference and the getters return that same reference,
     * so a change made through either side is seen by both. Both arrays are null until set.
     */
    private String[] keywords;
    private String name;
    private String[] sentence;
    /**
     * No range is enforced, and an unset value reads as 0.
     */
    private int star;
    private int talk_count;
    private int video_id;
    private String video_title;

    public String getIcon() {
        return icon;
    }

    public String[] getKeywords() {
        return keywords;
    }

    public String getName() {
        return name;
    }

    public String[] getSentence() {
        return sentence;
    }

    public int getStar() {
        return star;
    }

    public int getTalk_count() {
        return talk_count;
    }

    public int getVideo_id() {
        return video_id;
    }

    public String getVideo_title() {
        return video_title;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setKeywords(String[] keywords) {
        this.keywords = keywords;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSentence(String[] sentence) {
        this.sentence = sentence;
    }

    public void setStar(int star) {
        this.star = star;
    }

    public void setTalk_count(int talk_count) {
        this.talk_count = talk_count;
    }

    public void setVideo_id(int video_id) {
        this.video_id = video_id;
    }

    public void setVideo_title(String video_title) {
        this.video_title = video_title;
    }
}
