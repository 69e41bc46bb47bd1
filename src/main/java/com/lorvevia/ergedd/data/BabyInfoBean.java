/*
 * Read-only key, name and description. Nothing here assigns the fields, so each stays null unless
 * the parsed config fills it.
 */
package com.lorvevia.ergedd.data;

/**
 * One entry of the v4_new_user_path_age config list.
 */
public class BabyInfoBean {

    private String key;
    private String name;
    private String description;

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
