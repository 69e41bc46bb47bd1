package com.lorvevia.ergedd.event;

/**
 * Asks the player to play the current episode again.
 */
public final class VideoReloadEvent {
}
