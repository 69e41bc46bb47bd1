/*
 * The fields have no setters, so their values come from the parsed reply. A key missing from the
 * reply leaves its field at the Java default: 0, null or false.
 */
package com.lorvevia.ergedd.data;

/**
 * Pop-up activity from v3/notification_alert.
 */
public class ActivityDataBean {

    private int id;
    private String image;
    private String link;
    private boolean every_bootstrap_alert;

    public int getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }

    public boolean isEvery_bootstrap_alert() {
        return every_bootstrap_alert;
    }
}
