/*
 * Describes one page visit: the current and source page, a 16-character session ID made at
 * construction, and a seconds clock that getInterval starts lazily.
 */
package com.lorvevia.track.model;

import com.lorvevia.track.util.DeviceUtil;

public class PageSession {
    private String currentPage;
    private String sourcePage;
    private String sessionId;
    private long tempTimeStamp;

    public PageSession(String currentPage, String sourcePage) {
        this.currentPage = currentPage;
        this.sourcePage = sourcePage;
        this.sessionId = DeviceUtil.get16UUID();
    }

    public String getCurrentPage() {
        return currentPage;
    }

    /**
     * The first call stores the time in whole seconds and returns 0. Later calls give the seconds
     * since then, e.g. stamp 1000 and now 1042 gives 42. The stamp is never reset.
     */
    public long getInterval() {
        if (tempTimeStamp == 0) {
            tempTimeStamp = System.currentTimeMillis() / 1000;
            return 0;
        }
        return System.currentTimeMillis() / 1000 - tempTimeStamp;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getSourcePage() {
        return sourcePage;
    }

    public void setCurrentPage(String currentPage) {
        this.currentPage = currentPage;
    }

    public void setSourcePage(String sourcePage) {
        this.sourcePage = sourcePage;
    }

}
