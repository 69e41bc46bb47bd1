/*
 * Builds a display label for a Cling device, preferring its friendly name.
 */
package com.lorvevia.ergedd.dlna

import org.fourthline.cling.model.meta.Device

fun Device<*, *, *>.getName(): String {
    var name = if (details != null && details.friendlyName != null)
        details.friendlyName else displayString
    // Example: friendly name "TV" on a device not fully hydrated gives "TV *".
    return if (isFullyHydrated) name else "$name *"
}
