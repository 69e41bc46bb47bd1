/*
 * Maps one album row to the ORMLite Album table and also carries in-memory state that is never
 * stored. Callers set fields, then call saveDb, which stamps update_at with the current time and
 * writes the row.
 */
package com.lorvevia.ergedd.data

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

import java.io.Serializable

@DatabaseTable(tableName = "Album")
class Album: Serializable {
    companion object {
        /**
         * Single shared fallback instance with id 0; its fields are mutable, so any change is seen
         * by all users.
         */
        val nullAlbum = Album().apply {
            this.id = 0
            this.name = "unknown"
        }
    }
    /**
     * Primary key, so createOrUpdate in saveDb replaces the row with the same id instead of
     * inserting another.
     */
    @DatabaseField(id = true,index = true,unique = true)
    var id: Int = 0
    @DatabaseField
    var name: String = ""
    @DatabaseField
    var description: String = ""
    @DatabaseField
    var data_id: Int = 0
    @DatabaseField
    var type: Int = 0
    @DatabaseField
    var resource_count: Int = 0
    @DatabaseField
    var rank = 0
    @DatabaseField
    var introduce_text: String = ""
    @DatabaseField
    var image: String = ""
    @DatabaseField
    var update_at: Long = 0
    @DatabaseField
    var image_hor: String = ""
    @DatabaseField
    var image_ver: String = ""
    @DatabaseField
    var difficult_level: String = ""
    @DatabaseField
    var age_tag: String = ""
    @DatabaseField
    var speed_text: String = ""
    @DatabaseField
    var free_view_count: Int = 0


    var videos: List<Video>? = null
    var isLastPlay: Boolean = false
    var progress_text: String = ""


    var pathItemIndex: Int = 0

    fun saveDb() {
        update_at = System.currentTimeMillis()
        LocalDatabaseHelper.getHelper().albumsDao.createOrUpdate(this)
    }

}
