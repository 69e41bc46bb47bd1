/*
 * Holds the log tag shared by the DLNA package's Log calls.
 */
package com.lorvevia.ergedd.dlna

const val TAG = "TAG_DLNA"
