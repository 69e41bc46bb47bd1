/*
 * Runs work on the main thread through a Handler bound to the main Looper, or on a shared pool of
 * 10 threads; both are created when the class loads.
 */
package com.lorvevia.ergedd.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class ThreadUtils2 {

    public static ExecutorService executor = Executors.newFixedThreadPool(10);
    public static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 提交到主线程执行
     */
    public static boolean postToMainThread(final Runnable r) {
        return mainHandler.post(r);
    }

    /**
     * 提交到线程池执行
     */
    public static boolean execute(final Runnable r) {
        // A shut-down pool throws rather than returning false, so true is the only value returned.
        if (executor.isShutdown()) {
            throw new RuntimeException("the executor has been shut down.");
        } else {
            executor.execute(r);
            return true;
        }
    }
}
