/*
 * Mutable holder of one agreement's display text, link and web_title. Unlike the read-only beans,
 * it has a setter for every field, so entries can be built in code as well as parsed.
 */
package com.lorvevia.ergedd.data;

/**
 * A linked agreement shown in the login privacy text.
 */
public class PrivacyContentBean {

    private String content;
    private String link;
    private String web_title;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getWeb_title() {
        return web_title;
    }

    public void setWeb_title(String web_title) {
        this.web_title = web_title;
    }
}
