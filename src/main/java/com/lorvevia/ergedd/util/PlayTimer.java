/*
 * Measures play time across pause and resume as a process-wide singleton. Finished segments are
 * summed in accumulatedTime, and the running segment is added when the time is read. Both pause
 * and resume do nothing while the stored rest duration is 0.
 */
package com.lorvevia.ergedd.util;

import com.lorvevia.ergedd.AppContext;
import com.lorvevia.ergedd.Preferences;

public class PlayTimer {

    // 0 if not started
    public long startTime = 0;

    public boolean paused = true;

    // in millisecond
    public long accumulatedTime;

    public static PlayTimer instance;

    public static PlayTimer getInstance() {
        PlayTimer ret = instance;
        if (instance == null) {
            instance = ret = new PlayTimer();
        }
        return ret;
    }

    public long getElapsedTime() {
        // Example: resuming at 1000 ms and pausing at 4000 ms stores 3000. Resuming again at 10000
        // ms and reading at 12000 ms gives 3000 + 2000 = 5000.
        return paused || startTime == 0 ? accumulatedTime: accumulatedTime + System.currentTimeMillis() - startTime;
    }

    public void pause() {
        if (Preferences.getInstance(AppContext.getApplication()).getRestDuration() == 0L)
            return;
        if (paused)
            return;
        paused = true;

        if (startTime > 0) {
            accumulatedTime += System.currentTimeMillis() - startTime;
        }
    }

    public void reset() {
        accumulatedTime = 0;
        // paused is left unchanged, so a running timer reads 0 and pause adds nothing until the
        // next resume starts a new segment.
        startTime = 0;
    }

    public void resume() {
        if (Preferences.getInstance(AppContext.getApplication()).getRestDuration() == 0L)
            return;
        // Calling this while already running restarts the segment, so the time since the previous
        // resume is not added.
        startTime = System.currentTimeMillis();
        paused = false;
    }
}
