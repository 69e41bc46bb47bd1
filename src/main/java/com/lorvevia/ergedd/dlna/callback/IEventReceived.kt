/*
 * Receives transport changes from a renderer subscription; onStop's flag defaults to false.
 */
package com.lorvevia.ergedd.dlna.callback

interface IEventReceived {
    fun onStart()
    fun onPause()
    fun onStop(over: Boolean = false)
}
