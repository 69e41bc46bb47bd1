/*
 * OrmLite maps this Serializable class to the videoReport table, keeping a video and album id
 * alongside play timing values.
 */
package com.lorvevia.ergedd.data

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import java.io.Serializable

@DatabaseTable(tableName = "videoReport")
class VideoReportInfo : Serializable {
    /**
     * The video id is the primary key, so the table holds at most one row for each video.
     */
    @DatabaseField(id = true, index = true, unique = true)
    var video_id = 0

    @DatabaseField
    var album_id = 0

    @DatabaseField
    var play_at = 0L

    @DatabaseField
    var play_time = 0L

    @DatabaseField
    var total_time = 0f

    override fun toString(): String {
        return "VideoReportInfo(video_id=$video_id, album_id=$album_id, play_at=$play_at, play_time=$play_time, total_time=$total_time)"
    }
}
