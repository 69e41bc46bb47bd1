/*
 * Public-field holder linking a reading entry to a video through video_id, with a talk_count and
 * keyword strings.
 */
package com.lorvevia.ergedd.data;

public class ReadDataBean {

    public int id;
    public int video_id;
    public String video_title;
    public String name;
    public String icon;
    public int talk_count;
    public String[] keywords;
}
