/*
 * Holds a width and a height in public, mutable fields.
 */
package com.lorvevia.ergedd.ui.color.bean;

public class BitmapBean {
    public int width;
    public int height;

    public BitmapBean(int width,int height){
        this.width = width;
        this.height = height;
    }
}
