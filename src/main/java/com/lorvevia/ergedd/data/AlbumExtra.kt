/*
 * Persists one last_video_id per id in the AlbumExtra table, keyed by id as the primary key.
 */
package com.lorvevia.ergedd.data

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

import java.io.Serializable

@DatabaseTable(tableName = "AlbumExtra")
class AlbumExtra : Serializable {
    @DatabaseField(id = true,index = true,unique = true)
    var id: Int = 0
    @DatabaseField
    var last_video_id: Int = 0
}
