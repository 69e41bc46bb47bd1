/*
 * Carries one subtitle's path, type, owning video and album, a mutable index and its overlay.
 */
package com.lorvevia.ergedd.ui.phone.player

import com.lorvevia.ergedd.data.Overlay

data class SubtitleBean(val tag: String, val type: String, val path: String, var index: Int, val videoId: String, val albumId: String, val overlay: Overlay)
