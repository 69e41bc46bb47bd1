/*
 * Stores a video through ORMLite in the Video table, keyed by id, where only the annotated fields
 * are persisted; tags, album, card count and list-position fields exist only in memory. It also
 * checks whether its local file exists, builds a Share for it, and writes itself back with a fresh
 * timestamp.
 */
package com.lorvevia.ergedd.data

import android.text.TextUtils

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import com.lorvevia.ergedd.common.AppConfig

import java.io.File
import java.io.Serializable

@DatabaseTable(tableName = "Video")
class Video : Serializable {
    @DatabaseField(id = true, index = true, unique = true)
    var id = 0

    @DatabaseField
    var albumId = 0

    @DatabaseField
    var rank = 0
    @DatabaseField
    var name = ""
    @DatabaseField
    var image = ""

    @DatabaseField
    var update_at: Long = 0

    @DatabaseField
    var free_duration = 0

    @DatabaseField
    var duration = 0f

    @DatabaseField
    var localPath: String = ""

    @DatabaseField
    var subTitleBgUrl: String? = ""

    var card_count = 0//当前音频卡片总数

    var start = false

    var srt_speed = 0.0//当前视频的默认字幕速度

    var srt_speed_desc = ""//默认字幕速度描述

    var tags: List<Tag>? = null//音频标签

    constructor() {}

    constructor(id: Int, name: String, image: String, rank: Int, duration: Float) {
        this.id = id
        this.name = name
        this.image = image
        this.rank = rank
        this.duration = duration
    }

    var album: Album? = null

    var position = 0

    var realIndex = 0 //item的真实下标

    var itemType = 0 //item的类型

    fun isCached(): Boolean {
        // Returns true only when a file exists at localPath; the default empty path names no file,
        // so it returns false.
        return localPath != null && File(localPath).exists()
    }

    fun getShare(albumName: String, alubmId: Int): Share? {
        // A non-empty album name wins, otherwise the video's own name goes into the title.
        val title = if (TextUtils.isEmpty(albumName)) name else albumName
        val share = Share()
        share.imageUrl = image
        share.title = "我家宝宝在看《" + title + "》英文原版，快来看看吧！"
        share.content = "示例品牌， 英文动画分级专家"
        // Fills the template with this video's id first and then the album id passed in, not the
        // albumId field.
        share.url = String.format(AppConfig.shareUrlTemplate, id, alubmId)
        share.id = id
        return share
    }

    val isFakeData: Boolean
        get() = id < 0

    fun saveDb() {
        // Set before createOrUpdate so the stored row carries the save time; createOrUpdate
        // inserts when no row has this id and updates otherwise.
        update_at = System.currentTimeMillis()
        LocalDatabaseHelper.getHelper().videosDao.createOrUpdate(this)
    }
}
