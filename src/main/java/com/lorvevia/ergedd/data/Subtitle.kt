/*
 * Stores one subtitle track of a video through ORMLite in the Subtitle table, keyed by id, and
 * orders tracks by rank. A single shared placeholder with id -1 stands for the no-subtitle choice.
 */
package com.lorvevia.ergedd.data

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import com.lorvevia.ergedd.AppContext
import com.lorvevia.ergedd.R

import java.io.Serializable

@DatabaseTable(tableName = "Subtitle")
class Subtitle : Serializable, Comparable<Subtitle> {
    @DatabaseField(id = true, index = true, unique = true)
    var id = 0

    @DatabaseField
    var rank = 0

    @DatabaseField
    var videoId = 0

    @DatabaseField
    var name: String = ""

    @DatabaseField
    var url: String = ""

    @DatabaseField
    var localPath: String = ""

    companion object {
        /**
         * Built once, on first use of the companion, so the application context must already exist
         * to resolve the name.
         */
        private val noSubtitle = Subtitle().apply {
            id = -1
            name = AppContext.getApplication().getString(R.string.no_subtitle)
        }
        fun getNoSubtitle() : Subtitle {
            return noSubtitle
        }
    }

    override fun toString(): String {
        return "Subtitle(id=$id, name='$name', url='$url', videoId=$videoId, localPath='$localPath', rank=$rank)"
    }

    /**
     * Ascending by rank: rank 2 against rank 5 gives -3, so the rank 2 track sorts first.
     */
    override operator fun compareTo(other: Subtitle): Int {
        return this.rank - other.rank
    }


}
