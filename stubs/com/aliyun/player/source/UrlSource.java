// Stand-in for the Aliyun player SDK (not served by any registry): a source given by URL or path.
package com.aliyun.player.source;

public class UrlSource {

    private String uri;

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }
}
