/*
 * Callback contract reporting playback events, errors as a code plus message, progress against
 * duration, and changes to the known device collection.
 */
package com.lorvevia.ergedd.dlna.listener

import org.fourthline.cling.model.meta.Device

interface DLNAListener {
    fun onShow()
    fun onStart()
    fun onStop()
    fun onPause()
    fun onError(code: Int, message: String)
    fun onComplete()
    fun onProgressChange(progress: Int, duration: Int)
    fun onDeviceChange(devices: MutableCollection<out Device<*, *, *>>)
}
