/*
 * Data class, so equality, hashing, toString and copy cover all ten constructor properties, and
 * only the id is read-only.
 */
package com.lorvevia.ergedd.data

data class VideoAiBean(
    val id: Int,
    var video_id: Int,
    var sqe_id: Int,
    var text: String = "",
    var avatar_id: Int,
    var user_type: Int,
    var created_at: String,
    var room_id: String,
    var isEnd: Boolean,
    var end_text: String
)
