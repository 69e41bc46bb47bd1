/*
 * Serializable holder of a question's id, type code, text, url and icon.
 */
package com.lorvevia.ergedd.data;

import java.io.Serializable;

public class QuestionBean implements Serializable {

    public int id;
    public int type;
    public String question;
    public String url;
    public String icon;
}
