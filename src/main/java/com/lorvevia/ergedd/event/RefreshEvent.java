/*
 * Final empty class; an instance carries nothing but its own type.
 */
package com.lorvevia.ergedd.event;

public final class RefreshEvent {
}
