/*
 * Serializable holder for two strings, a question and its tips as in the sample below, with a
 * getter and setter for each and no other logic.
 */
package com.lorvevia.ergedd.data;

import java.io.Serializable;

public class AiQuestionData implements Serializable {

    /**
     * question : 过雨荷花别样红 荷花的颜色有很多种，请说出除了红色的另一种颜色
     * tips : 答案1条，中文，包括白色、粉色、蓝色、黑色、橙色、金色、紫色、绿色等。
     */

    private String question;
    private String tips;

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

}
