/*
 * Reports a playing-state change together with an id and list position.
 */
package com.lorvevia.ergedd.ui.phone.adapter.listener;

public interface PlayStateListener {

    void onPlayStateChanged(boolean isPlaying, String id, int position);

}
