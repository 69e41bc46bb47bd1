/*
 * Read-only update notice, with each field exactly as the reply gives it. version is kept as a
 * String, and no parsing or comparison with the installed version happens in this class.
 */
package com.lorvevia.ergedd.data;

/**
 * Newest app version from v1/app_versions; alert_type 1 or 2.
 */
public class Upgrade {

    private String title;
    private String description;
    private int alert_type;
    private String download_link;
    private String version;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getAlert_type() {
        return alert_type;
    }

    public String getDownload_link() {
        return download_link;
    }

    public String getVersion() {
        return version;
    }
}
