/*
 * Holds a float score, 3.3 in the sample, together with an origin_text string, each behind a plain
 * getter and setter.
 */
package com.lorvevia.ergedd.data;

public class ChatScoreBean {

    /**
     * score : 3.3
     */

    private String origin_text;
    private float score;

    public String getOrigin_text() {
        return origin_text;
    }

    public float getScore() {
        return score;
    }

    public void setOrigin_text(String origin_text) {
        this.origin_text = origin_text;
    }

    public void setScore(float score) {
        this.score = score;
    }

}
