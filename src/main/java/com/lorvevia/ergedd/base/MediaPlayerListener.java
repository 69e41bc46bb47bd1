/*
 * Listener contract with two no-argument hooks, onStart and onPrepared.
 */
package com.lorvevia.ergedd.base;

public interface MediaPlayerListener {
    public void onStart();

    public void onPrepared();
}
