/*
 * Data holder for one card of a video: album, card and video ids, the video title and URL, two
 * card texts, a list of SectionBean and a list of Subtitle. Getters and setters store and return
 * each value as given, with no checks. Lists are the caller's own objects and stay null until set.
 */
package com.lorvevia.ergedd.data;

import com.lorvevia.ergedd.view.srt.SrtRow;

import java.util.List;

public class CardVideoBean {

    /**
     * album_id : 67
     * card_id : 6403
     * rows : [{"start_at":"00:00:17,60","end_at":"00:00:20,90","text":"Get strong like strong men."},{"start_at":"00:00:20,90","end_at":"00:00:23,910000","text":"Get tough like tough ducks."},{"start_at":"00:00:23,910000","end_at":"00:00:26,440000","text":"But I‘m loud like a loudspeaker."},{"start_at":"00:00:26,440000","end_at":"00:00:28,120000","text":"Can you bet, I won‘t peep."}]
     * section : {"card_count":1,"section_id":75,"start_at":0,"end_at":163240}
     * total_time : 93320000
     * user_category : null
     * video_category : 131
     * video_id : 6886
     * video_title : 67-20.无钩装置 1
     */

    private int album_id;
    private int card_id;
    private String card_text;
    private String card_translate_text;
    private List<SectionBean> sections;
    /**
     * In the sample above, start_at and end_at are text such as 00:00:17,60. The part after the
     * comma is two digits in one row and six in another, so its width varies.
     */
    private List<SrtRow> rows;
    private List<Subtitle> srts;
    private String url;
    private int video_id;
    private String video_title;

    public int getAlbum_id() {
        return album_id;
    }

    public int getCard_id() {
        return card_id;
    }

    public String getCard_text() {
        return card_text;
    }

    public String getCard_translate_text() {
        return card_translate_text;
    }


    public List<SectionBean> getSections() {
        return sections;
    }

    public List<Subtitle> getSrts() {
        return srts;
    }


    public String getUrl() {
        return url;
    }

    public int getVideo_id() {
        return video_id;
    }

    public String getVideo_title() {
        return video_title;
    }

    public void setAlbum_id(int album_id) {
        this.album_id = album_id;
    }

    public void setCard_id(int card_id) {
        this.card_id = card_id;
    }

    public void setCard_text(String card_text) {
        this.card_text = card_text;
    }

    public void setCard_translate_text(String card_translate_text) {
        this.card_translate_text = card_translate_text;
    }


    public void setSections(List<SectionBean> sections) {
        this.sections = sections;
    }

    public void setSrts(List<Subtitle> srts) {
        this.srts = srts;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVideo_id(int video_id) {
        this.video_id = video_id;
    }

    public void setVideo_title(String video_title) {
        this.video_title = video_title;
    }

}
