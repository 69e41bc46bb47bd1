/*
 * The three playback states: idle, playing and paused.
 */
package com.lorvevia.ergedd.dlna.state

enum class DLNAPlayState {
    IDLE,
    PLAY,
    PAUSE
}
