/*
 * Read-only entry pairing an age and a level with a code. id stays 0 and the strings null when the
 * parsed config omits them.
 */
package com.lorvevia.ergedd.data;

/**
 * One entry of the v4_new_user_path_age_level_map config list.
 */
public class BabyResultBean {

    private int id;
    private String age;
    private String level;
    private String code;

    public int getId() {
        return id;
    }

    public String getAge() {
        return age;
    }

    public String getLevel() {
        return level;
    }

    public String getCode() {
        return code;
    }
}
