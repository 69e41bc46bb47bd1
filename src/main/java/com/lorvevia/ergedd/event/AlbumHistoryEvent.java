package com.lorvevia.ergedd.event;

/**
 * Posted when the album of a played video has been saved to the history.
 */
public final class AlbumHistoryEvent {
}
