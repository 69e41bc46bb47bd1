/*
 * An event that carries a mutable status string; it has the same shape as StateEvent, with an
 * empty companion object.
 */
package com.lorvevia.ergedd.event

class StatusEvent(var status: String) {
    companion object
}
