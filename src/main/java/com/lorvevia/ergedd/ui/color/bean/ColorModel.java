/*
 * Wraps one int color value, colorRes, which the constructor sets.
 */
package com.lorvevia.ergedd.ui.color.bean;

public class ColorModel {
    public int colorRes;
    public ColorModel(int colorRes) {
        this.colorRes =colorRes;
    }
}
