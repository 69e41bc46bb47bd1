/*
 * Wraps a Runnable; run() invokes it only when it is non-null, so a null action does nothing.
 */
package com.lorvevia.ergedd.event;

public class ActionEvent {
    public Runnable action;

    public ActionEvent(Runnable action) {
        this.action = action;
    }

    public void run() {
        if (this.action != null) {
            this.action.run();
        }

    }
}
