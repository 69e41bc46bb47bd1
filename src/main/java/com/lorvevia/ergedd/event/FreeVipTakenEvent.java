package com.lorvevia.ergedd.event;

/**
 * Posted when the user has taken the free VIP offer.
 */
public final class FreeVipTakenEvent {
}
