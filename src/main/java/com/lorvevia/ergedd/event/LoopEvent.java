/*
 * Holds one public boolean looping, which can also be read through isLooping().
 */
package com.lorvevia.ergedd.event;

public final class LoopEvent {

    public boolean looping;

    public LoopEvent(boolean looping) {
        this.looping = looping;
    }

    public final boolean isLooping() {
        return looping;
    }
}
