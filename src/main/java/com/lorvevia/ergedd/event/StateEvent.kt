/*
 * An event that carries a mutable status string; it has the same shape as StatusEvent, with an
 * empty companion object.
 */
package com.lorvevia.ergedd.event

class StateEvent(var status: String) {
    companion object
}
