/*
 * Abstract and memberless, so it cannot be instantiated and gives subclasses nothing.
 */
package com.lorvevia.ergedd.event;

public abstract class NoNetworkEvent {
}
