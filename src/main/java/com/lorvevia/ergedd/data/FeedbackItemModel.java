package com.lorvevia.ergedd.data;

public class FeedbackItemModel {

    /**
     * id : 1
     * is_reply : false
     * question : 问题标题XXXX
     * reply : 回复内容已经查询
     */

    public String id;
    /**
     * id is a String here, though the sample shows 1.
     */
    public boolean is_reply;
    public String question;
    public String reply;

}
