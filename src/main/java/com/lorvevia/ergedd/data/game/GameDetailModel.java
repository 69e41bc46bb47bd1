/*
 * Plain string fields describing one game, including its orientation, md5, version and source; no
 * field is validated here.
 */
package com.lorvevia.ergedd.data.game;

public class GameDetailModel {


    public String orientation;
    public String md5;
    public String icon;
    public String name;
    public String id;
    public String tag;
    public String version;
    public String source;
    public String banner;
}
