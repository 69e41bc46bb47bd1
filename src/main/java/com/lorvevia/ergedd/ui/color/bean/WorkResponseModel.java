/*
 * One work record, whose type is compared with WORK_TYPE or COLOR_TYPE.
 */
package com.lorvevia.ergedd.ui.color.bean;

public class WorkResponseModel {
    public static final int WORK_TYPE = 1;
    public static final int COLOR_TYPE = 4;
    public int id;
    public String url;
    public int type;
}
