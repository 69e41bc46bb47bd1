package com.lorvevia.ergedd.event;

/**
 * Posted when the app goes to the background.
 */
public final class AppInDoreadEvent {
}
