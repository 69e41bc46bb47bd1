// Stand-in for the DLNA sender API (not served by any registry): what to cast.
package com.pelnemex.dlnasender.api.bean;

import com.pelnemex.dlnasender.api.Constant;

import java.util.List;

public class MediaInfo {

    public static class MediaUrl {
        private String uri;
        private Constant.MediaType mediaType;

        public void setUri(String uri) {
            this.uri = uri;
        }

        public void setMediaType(Constant.MediaType mediaType) {
            this.mediaType = mediaType;
        }

        public String getUri() {
            return uri;
        }
    }

    private List<MediaUrl> mediaUrls;
    private String mediaName;

    public void setMediaUrls(List<MediaUrl> mediaUrls) {
        this.mediaUrls = mediaUrls;
    }

    public void setMediaName(String mediaName) {
        this.mediaName = mediaName;
    }

    public List<MediaUrl> getMediaUrls() {
        return mediaUrls;
    }
}
