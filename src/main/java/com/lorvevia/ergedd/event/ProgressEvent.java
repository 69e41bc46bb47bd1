/*
 * Holds one public int progress, which can also be read through getProgress(); no bounds are
 * enforced.
 */
package com.lorvevia.ergedd.event;

public final class ProgressEvent {

    public int progress;

    public ProgressEvent(int progress) {
        this.progress = progress;
    }

    public final int getProgress() {
        return progress;
    }
}
