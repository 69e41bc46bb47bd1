package com.lorvevia.ergedd.util;

import android.content.Context;
import android.media.AudioManager;

/**
 * Holds audio focus for a screen or service that plays sound, and tells its listener to pause,
 * resume or stop when another app takes or returns the focus.
 */
public class AudioPlaybackHelper implements AudioManager.OnAudioFocusChangeListener {

    /**
     * Pause, resume and stop. Screens implement these under different names, so every name is
     * here: each defaults to the next name of the same purpose, and a screen overrides the one it
     * uses.
     */
    public interface AudioPlaybackListener {
        default void onPlaybackPaused() {
            onPaused();
        }

        default void onPaused() {
            onAudioPause();
        }

        default void onAudioPause() {
            pausePlayback();
        }

        default void pausePlayback() {
            onPauseRequested();
        }

        default void onPauseRequested() {
        }

        default void onPlaybackResumed() {
            onPlaybackStarted();
        }

        default void onPlaybackStarted() {
            onResumed();
        }

        default void onResumed() {
            onAudioResume();
        }

        default void onAudioResume() {
            resumePlayback();
        }

        default void resumePlayback() {
            onResumeRequested();
        }

        default void onResumeRequested() {
        }

        default void onPlaybackStopped() {
            onStopped();
        }

        default void onStopped() {
            onAudioStop();
        }

        default void onAudioStop() {
            stopPlayback();
        }

        default void stopPlayback() {
            onStopRequested();
        }

        default void onStopRequested() {
            onStopPlayback();
        }

        default void onStopPlayback() {
        }
    }

    public AudioManager audioManager;
    public AudioPlaybackListener listener;

    public AudioPlaybackHelper(Context context) {
        audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Sets the listener and takes the audio focus for it.
     */
    public void setListener(AudioPlaybackListener listener) {
        requestAudioFocus(listener);
    }

    /**
     * Takes the audio focus; a non-null listener replaces the one set before.
     */
    public boolean requestAudioFocus(AudioPlaybackListener listener) {
        if (listener != null) {
            this.listener = listener;
        }
        return audioManager != null && audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    public boolean requestFocus(AudioPlaybackListener listener) {
        return requestAudioFocus(listener);
    }

    public boolean register(AudioPlaybackListener listener) {
        return requestAudioFocus(listener);
    }

    public boolean attach(AudioPlaybackListener listener) {
        return requestAudioFocus(listener);
    }

    public void abandonAudioFocus() {
        if (audioManager != null) {
            audioManager.abandonAudioFocus(this);
        }
    }

    public void abandonFocus() {
        abandonAudioFocus();
    }

    public void unregister() {
        abandonAudioFocus();
    }

    public void detach() {
        abandonAudioFocus();
    }

    public void release() {
        abandonAudioFocus();
        listener = null;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        if (listener == null) {
            return;
        }
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS:
                listener.onPlaybackStopped();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                listener.onPlaybackPaused();
                break;
            case AudioManager.AUDIOFOCUS_GAIN:
                listener.onPlaybackResumed();
                break;
            default:
                break;
        }
    }
}
