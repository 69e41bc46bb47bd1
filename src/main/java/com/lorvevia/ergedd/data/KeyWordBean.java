/*
 * Public-field holder for a keyword's id, text, url and icon, listed by ReadDetailBean.
 */
package com.lorvevia.ergedd.data;

public class KeyWordBean {

    public int id;
    public String word;
    public String url;
    public String icon;
}
