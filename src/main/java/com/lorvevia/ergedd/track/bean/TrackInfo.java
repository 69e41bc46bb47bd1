package com.lorvevia.ergedd.track.bean;

/**
 * Where a VIP page was opened from, for the buy events: event name, page name and source.
 */
public class TrackInfo {

    private String eventName;
    private String pageName;
    private String from;

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }
}
