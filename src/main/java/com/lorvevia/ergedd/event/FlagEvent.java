/*
 * Carries one public, mutable boolean enabled, which can also be read through getEnabled().
 */
package com.lorvevia.ergedd.event;

public class FlagEvent {

    public boolean enabled;

    public FlagEvent(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getEnabled(){
        return this.enabled;
    }
}
