/*
 * Has only an explicit no-argument constructor; instances hold no data beyond their type.
 */
package com.lorvevia.ergedd.event;

public class AppEvent {
    public AppEvent() {
    }
}
