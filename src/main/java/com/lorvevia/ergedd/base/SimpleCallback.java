/*
 * Single no-argument callback contract, invoked through onEvent.
 */
package com.lorvevia.ergedd.base;

public interface SimpleCallback {
    void onEvent();
}
