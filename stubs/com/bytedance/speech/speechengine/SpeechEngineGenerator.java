// Stand-in for the ByteDance speech engine SDK (not served by any registry): makes engines.
package com.bytedance.speech.speechengine;

import android.app.Application;
import android.content.Context;

public class SpeechEngineGenerator {

    private static boolean environmentPrepared;

    public static synchronized boolean PrepareEnvironment(Context context, Application application) {
        environmentPrepared = true;
        return true;
    }

    public static SpeechEngine getInstance() {
        return new SpeechEngine();
    }
}
