/*
 * Holds an image host list, a schema string and a ResizeMode object with one value per crop mode.
 * It also defines placeholder tokens for width, height, original key, format and resize mode, each
 * wrapped in {_d_ and _d_}. The static getters only return those token constants.
 */
package com.lorvevia.ergedd.data;

public class ImageSchema {

    String[] hosts;
    String schema;
    ResizeMode resize_mode;

    public String[] getHosts() {
        return hosts;
    }

    public ResizeMode getResizeMode() {
        return resize_mode;
    }

    public String getSchema() {
        return schema;
    }

    public void setHosts(String[] hosts) {
        this.hosts = hosts;
    }

    public void setResizeMode(ResizeMode resize_mode) {
        this.resize_mode = resize_mode;
    }

    public void setSchema(String schema) {
        this.schema = schema;
    }

    /**
     * These strings match the two field names of ResizeMode.
     */
    public static final String NO_CROP = "no_crop";
    public static final String CENTER_CROP = "center_crop";

    /**
     * Inner, non-static class, so creating one in Java code needs an enclosing ImageSchema
     * instance.
     */
    public class ResizeMode {
        String no_crop;
        String center_crop;

        public String getCenter_crop() {
            return center_crop;
        }

        public String getNo_crop() {
            return no_crop;
        }

        public void setCenter_crop(String center_crop) {
            this.center_crop = center_crop;
        }

        public void setNo_crop(String no_crop) {
            this.no_crop = no_crop;
        }
    }

    /**
     * Fixed token strings that code can search for and replace inside a schema string.
     */
    public static final String KEY_WIDTH = "{_d_width_d_}";
    public static final String KEY_HEIGHT = "{_d_height_d_}";
    public static final String KEY_ORIGINAL_PATH = "{_d_original_key_d_}";
    public static final String KEY_FORMAT = "{_d_format_d_}";
    public static final String KEY_RESIZE_MODE = "{_d_resize_mode_d_}";

    public static String getKeyFormat() {
        return KEY_FORMAT;
    }

    public static String getKeyHeight() {
        return KEY_HEIGHT;
    }

    public static String getKeyOriginalPath() {
        return KEY_ORIGINAL_PATH;
    }

    public static String getKeyResizeMode() {
        return KEY_RESIZE_MODE;
    }

    public static String getKeyWidth() {
        return KEY_WIDTH;
    }
}
