/*
 * Serializable record of one fun-learn slot: word texts in two fields, audio, card and video
 * strings, a checked flag string and a list of choice strings.
 */
package com.lorvevia.ergedd.data.funlearn;

import java.io.Serializable;
import java.util.List;

public class FunLearnSource implements Serializable {

    public String checked;
    public String word_audio;
    public String word_card;
    public String title;
    public String word_zh;
    public String word_en;
    public String video;
    public List<String> choose;
}
