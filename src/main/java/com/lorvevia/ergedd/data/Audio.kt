/*
 * Holds an audio track's fields and builds a zero-padded minutes:seconds label from its fractional
 * duration.
 */
package com.lorvevia.ergedd.data

import java.io.Serializable

data class Audio(
    val id: Int,
    val name: String = "",
    val image: String = "",
    val url: String = "",
    val lrc_file_url: String = "",
    val rank: Int,
    val duration: Double
): Serializable {
    val durationText: String
        get() {
            val formatStr = "%02d:%02d"

            // The fraction is dropped, so 125.9 becomes 125 and gives 02:05; minutes past 59 are
            // not wrapped.
            val durationSecond = duration.toInt()
            val durationMinute = durationSecond / 60
            val realDurationSecond = durationSecond % 60
            return String.format(formatStr, durationMinute, realDurationSecond)
        }
}
