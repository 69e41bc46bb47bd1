/*
 * A serializable pair of a star score and the URL of the user's recorded audio, with plain
 * accessors and no validation.
 */
package com.lorvevia.ergedd.data;

import java.io.Serializable;

public class WordCardScoreBean implements Serializable {

    private int star;
    private String user_audio_url;

    public int getStar() {
        return star;
    }

    public String getUser_audio_url() {
        return user_audio_url;
    }

    public void setStar(int star) {
        this.star = star;
    }

    public void setUser_audio_url(String user_audio_url) {
        this.user_audio_url = user_audio_url;
    }
}
