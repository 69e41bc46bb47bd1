/*
 * Adapts Cling registry callbacks into one hook. The four local and remote add/remove callbacks
 * log and then pass the registry's full current device collection to deviceChange. deviceChange is
 * open and does nothing here, so a subclass overrides it to react. Discovery start, discovery
 * failure and shutdown only log, and updates do nothing.
 */
package com.lorvevia.ergedd.dlna.listener

import android.util.Log
import org.fourthline.cling.model.meta.Device
import org.fourthline.cling.model.meta.LocalDevice
import org.fourthline.cling.model.meta.RemoteDevice
import org.fourthline.cling.registry.Registry
import org.fourthline.cling.registry.RegistryListener

open class BrowseRegistryListener : RegistryListener {

    override fun remoteDeviceDiscoveryStarted(registry: Registry?, device: RemoteDevice?) {
        Log.i("TAG_DLNA", "remoteDeviceDiscoveryStarted $device")
    }

    override fun remoteDeviceDiscoveryFailed(registry: Registry?, device: RemoteDevice?, e: Exception?) {
        Log.i("TAG_DLNA", "remoteDeviceDiscoveryFailed $device $e")
    }

    override fun remoteDeviceAdded(registry: Registry?, device: RemoteDevice?) {
        Log.i("TAG_DLNA", "remoteDeviceAdded")
        // The whole registry collection is passed, not only the added device; it is null when
        // registry is null.
        deviceChange(registry?.devices)
    }

    /**
     * Updates never call deviceChange, so a subclass is not told when a known device is refreshed.
     */
    override fun remoteDeviceUpdated(registry: Registry?, device: RemoteDevice?) {

    }

    override fun remoteDeviceRemoved(registry: Registry?, device: RemoteDevice?) {
        Log.i("TAG_DLNA", "remoteDeviceRemoved")
        deviceChange(registry?.devices)
    }

    override fun localDeviceAdded(registry: Registry?, device: LocalDevice?) {
        Log.i("TAG_DLNA", "localDeviceAdded")
        deviceChange(registry?.devices)
    }

    override fun localDeviceRemoved(registry: Registry?, device: LocalDevice?) {
        Log.i("TAG_DLNA", "localDeviceRemoved")
        deviceChange(registry?.devices)
    }

    override fun beforeShutdown(registry: Registry?) {
        Log.i("TAG_DLNA", "beforeShutdown")
    }

    override fun afterShutdown() {
        Log.i("TAG_DLNA", "afterShutdown")
    }

    /**
     * Does nothing by default, and receives null whenever the callback's registry was null.
     */
    open fun deviceChange(devies: MutableCollection<out Device<*, *, *>>?) {

    }
}
