/*
 * A mutable holder for one liked word: the word, its phonetic form, translations, an audio URL, a
 * like id and the like time. Every field is reached only through a getter and setter pair that
 * passes the value through unchanged.
 */
package com.lorvevia.ergedd.data;

public class WordData {

    private String audio_url;
    /**
     * An int that defaults to 0 when unset; nothing here reserves 0 as meaning no like.
     */
    private int like_id;
    /**
     * Kept as a raw string, with no parsing or format check.
     */
    private String liked_at;
    private String phonetic;
    private String translations;
    private String word;

    public String getAudio_url() {
        return audio_url;
    }

    public int getLike_id() {
        return like_id;
    }

    public String getLiked_at() {
        return liked_at;
    }

    public String getPhonetic() {
        return phonetic;
    }

    public String getTranslations() {
        return translations;
    }

    public String getWord() {
        return word;
    }

    public void setAudio_url(String audio_url) {
        this.audio_url = audio_url;
    }

    public void setLike_id(int like_id) {
        this.like_id = like_id;
    }

    public void setLiked_at(String liked_at) {
        this.liked_at = liked_at;
    }

    public void setPhonetic(String phonetic) {
        this.phonetic = phonetic;
    }

    public void setTranslations(String translations) {
        this.translations = translations;
    }

    public void setWord(String word) {
        this.word = word;
    }
}
