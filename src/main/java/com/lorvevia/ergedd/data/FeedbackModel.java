/*
 * Feedback form payload: contact fields, a question, image strings and a sex value coded 0, 1 or 2
 * by the constants.
 */
package com.lorvevia.ergedd.data;

import com.google.gson.annotations.Expose;

import java.util.List;

public class FeedbackModel {
    /**
     * contact_name : 小明妈妈
     * phone : nokia
     * question : 播放出错
     */
    public static final int UN_KNOW = 0;//性别未知
    public static final int MALE = 1;//性别男
    public static final int FEMALE = 2;//性别女

    public String contact;
    public String contact_name;
    public String phone;
    public String question;
    public List<String> images;
    @Expose
    public int sex;
}
