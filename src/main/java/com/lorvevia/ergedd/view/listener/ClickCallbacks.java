package com.lorvevia.ergedd.view.listener;

/**
 * The three actions a page's dialog can report back to its host.
 */
public interface ClickCallbacks {
    void onFirstAction();

    void onSecondAction();

    void onThirdAction();
}
