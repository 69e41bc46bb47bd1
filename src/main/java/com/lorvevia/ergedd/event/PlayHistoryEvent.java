package com.lorvevia.ergedd.event;

/**
 * Posted when a played video has been saved to the play history.
 */
public final class PlayHistoryEvent {
}
