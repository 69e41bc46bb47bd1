/*
 * Creates an AudioFocusRequest builder for the given focus gain, leaving attributes and listeners
 * to the caller.
 */
package com.lorvevia.ergedd.util;

import android.media.AudioFocusRequest;

public abstract class AudioFocusUtil {

    public static AudioFocusRequest.Builder createFocusRequestBuilder(int focusGain) {
        return new AudioFocusRequest.Builder(focusGain);
    }

}
