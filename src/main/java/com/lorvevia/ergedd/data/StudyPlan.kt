/*
 * Holds one study plan as a plain mutable bean: its display text and colours, a template type, and
 * optional lists of albums, games and banner entries.
 */
package com.lorvevia.ergedd.data

import java.util.ArrayList

class StudyPlan {
    var id = 0
    var name = ""
    var rank = 0
    var desc = ""
    var icon = ""
    var v2_icon = ""
    var color = "#5ECACF"
    var btn_color = "#EDF9FA"
    var template_type = 1
    var other_template_type = -1
    /**
     * Null until assigned, and albums_count is a separate field that nothing here derives from
     * this list's size.
     */
    var albums: ArrayList<Album>? = null
    var albums_count = 0
    var show_game = false
    var gameListBean: List<GameDataBean>? = null
    var starsDataList: List<BannerData>? = null
    var bannerDataList: List<BannerData>? = null
    var tagsDataList: List<BannerData>? = null

    val top_banner = ""
    val top_banner_link = ""
    val bottom_banner = ""
    val bottom_banner_link = ""

    constructor() {}
}
