package com.lorvevia.ergedd.event;

/**
 * Posted when a VIP user's play count reaches the configured limit.
 */
public final class VipPlayLimitEvent {
}
