package com.lorvevia.ergedd.event;

/**
 * Asks the player to refresh its VIP state.
 */
public final class VipRefreshEvent {
}
