/*
 * The states a device browser can be in, including searching.
 */
package com.lorvevia.ergedd.dlna.state

enum class BrowserState {
    Connected,
    Connecting,
    Disconnected,
    Searching
}
