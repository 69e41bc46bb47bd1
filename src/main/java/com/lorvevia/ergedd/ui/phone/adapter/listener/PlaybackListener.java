/*
 * Lets a caller seek to a position, stop, and query whether playback runs.
 */
package com.lorvevia.ergedd.ui.phone.adapter.listener;

public interface PlaybackListener {

    void seekTo(long pos);

    void onStop();

    boolean isPlaying();
}
