package com.lorvevia.ergedd.data;

/**
 * Score of one recorded reading.
 */
public class ReadScoreBean {

    private float score;
    private int star;

    public float getScore() {
        return score;
    }

    public int getStar() {
        return star;
    }
}
