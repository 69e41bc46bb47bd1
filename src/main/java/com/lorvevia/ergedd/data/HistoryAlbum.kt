/*
 * Mutable Serializable playback-progress record for one album; every field defaults to zero or
 * empty.
 */
package com.lorvevia.ergedd.data

import java.io.Serializable

class HistoryAlbum : Serializable{
    //播放的专辑id
    var album_id:Int = 0
    //专辑图片
    var album_image:String = ""
    //专辑名
    var album_name:String = ""
    //该专辑总视频数量
    var album_video_count:Int = 0
    /**
     * Completed video count, starting at zero.
     */
    var completed_count:Int = 0
    //当前正在播放的视频id
    var last_video_id:Int = 0
    //当前专辑最后观看视频时间
    var last_video_at:Float = 0f
    //本专辑中视频总播放时长
    var total_play_time:Float = 0f
}
