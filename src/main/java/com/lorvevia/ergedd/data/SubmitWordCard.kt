/*
 * Serializable bean linking a card id to a video, album and sheet id, all printed by toString.
 */
package com.lorvevia.ergedd.data

class SubmitWordCard : java.io.Serializable {
    var id = 0
    var video_id = 0
    var album_id = 0
    var sheet_id = 0

    override fun toString(): String {
        return "SubmitWordCard(id=$id, video_id=$video_id, album_id=$album_id, sheet_id=$sheet_id)"
    }

    constructor() {}
}
