package com.lorvevia.ergedd.data;

/**
 * One entry of the v4_new_user_path_word_map config list.
 */
public class BabyLevelBean {

    private String id;
    private String code;
    private String words;

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getWords() {
        return words;
    }
}
