package com.lorvevia.ergedd.event;

/**
 * Outcome of a payment; success is true when it went through.
 */
public final class PayResultEvent {
    public final boolean success;

    public PayResultEvent(boolean success) {
        this.success = success;
    }
}
