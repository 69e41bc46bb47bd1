/*
 * Serializable public-field holder for a plan's code, display texts, color, default flag,
 * description fields and two word strings. isSelected is a plain flag that callers can set.
 */
package com.lorvevia.ergedd.data;

import java.io.Serializable;

public class PlanDataBean implements Serializable {

    public String code;
    public String icon;
    public String title;
    public String age;
    public String lexile_description;
    public String color;
    public boolean is_default;
    public String desc;
    public String detail;

    public String word1;
    public String word2;

    public String ncs_description;


    public boolean isSelected;
}
