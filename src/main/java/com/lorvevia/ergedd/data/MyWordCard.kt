/*
 * Holds one word card's text, translation, media URLs and learning flags as mutable fields with
 * defaults, and implements java.io.Serializable.
 */
package com.lorvevia.ergedd.data

import java.io.Serializable

class MyWordCard : Serializable {

    var id = 0
    var text = ""
    var translate_text = ""
    var audio_url = ""
    var image = ""
    var has = false
    var status: Int = 2 // 1 未学习 2已学
    /**
     * Stays null until assigned, and toString then prints score_data=null.
     */
    var score_data: WordCardScoreBean? = null
    var video_url: String = ""
    var add_flash = false

    override fun toString(): String {
        return "MyWordCard(id=$id, text='$text', translate_text='$translate_text', audio_url='$audio_url', image='$image', has=$has, status=$status, score_data=$score_data, video_url='$video_url', add_flash=$add_flash)"
    }


}
