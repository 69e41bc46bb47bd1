/*
 * A serializable description of one word lookup: the word, its phonetic form, translations, audio
 * URL and id. It also records whether the word is liked, with a like id, and whether it redirects,
 * with a redirect link. The getters and setters pass values through unchanged, and the class
 * enforces no link between the flags and their companion fields.
 */
package com.lorvevia.ergedd.data;

import java.io.Serializable;

public class WordInterpretationData implements Serializable {

    private String audio_url;
    private int id;
    /**
     * Independent of like_id; the class does not keep the two consistent when either one changes.
     */
    private boolean is_like;
    /**
     * Nothing here requires redirect_link to be set when this flag is true, so callers must handle
     * a null link.
     */
    private boolean is_redirect;
    private int like_id;
    private String phonetic;
    private String translations;
    private String word;
    private String redirect_link;

    public String getAudio_url() {
        return audio_url;
    }

    public int getId() {
        return id;
    }

    public int getLike_id() {
        return like_id;
    }

    public String getPhonetic() {
        return phonetic;
    }

    public String getRedirect_link() {
        return redirect_link;
    }

    public String getTranslations() {
        return translations;
    }

    public String getWord() {
        return word;
    }

    /**
     * The getter is named isIs_like because the field name already starts with is_; isIs_redirect
     * follows the same pattern.
     */
    public boolean isIs_like() {
        return is_like;
    }

    public boolean isIs_redirect() {
        return is_redirect;
    }

    public void setAudio_url(String audio_url) {
        this.audio_url = audio_url;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIs_like(boolean is_like) {
        this.is_like = is_like;
    }

    public void setIs_redirect(boolean is_redirect) {
        this.is_redirect = is_redirect;
    }

    public void setLike_id(int like_id) {
        this.like_id = like_id;
    }

    public void setPhonetic(String phonetic) {
        this.phonetic = phonetic;
    }

    public void setRedirect_link(String redirect_link) {
        this.redirect_link = redirect_link;
    }

    public void setTranslations(String translations) {
        this.translations = translations;
    }

    public void setWord(String word) {
        this.word = word;
    }
}
