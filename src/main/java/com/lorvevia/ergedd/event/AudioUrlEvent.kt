/*
 * An event that holds a mutable audio URL string; it declares no companion object or equality
 * override.
 */
package com.lorvevia.ergedd.event

class AudioUrlEvent(var audioUrl: String)
