/*
 * An event that carries a read-only action string; its empty companion object lets extension
 * functions be declared on it.
 */
package com.lorvevia.ergedd.event

class ActionEvent2(val action: String) {
    companion object
}
