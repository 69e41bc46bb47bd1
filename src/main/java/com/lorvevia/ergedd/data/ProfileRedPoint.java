/*
 * Holds unread_count read-only; it stays 0 when the reply lacks it.
 */
package com.lorvevia.ergedd.data;

/**
 * Notification state from v4/notifications.
 */
public class ProfileRedPoint {

    private int unread_count;

    public int getUnread_count() {
        return unread_count;
    }
}
