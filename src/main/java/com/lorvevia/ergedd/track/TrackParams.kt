/*
 * Holds app-wide analytics context as mutable fields, and builds tracking strings from whatever
 * values those fields hold at the moment of the call. Screens set fields such as lastView,
 * position, category and tabName before calling buildTrackKey, buildPageName, buildCatalogName or
 * getUserTier. lastView picks the string format in each builder. Field values stay until they are
 * overwritten, so a builder can pick up values left by an earlier screen. Text parts pass through
 * truncate, which caps them at 20 characters.
 */
package com.lorvevia.ergedd.track

import android.text.TextUtils
import com.lorvevia.ergedd.AppContext
import com.lorvevia.ergedd.Preferences
import com.lorvevia.ergedd.data.User
import com.lorvevia.ergedd.util.LogUtil

object TrackParams {
    /**
     * Java callers reach the object as TrackParams.instance as well as TrackParams.INSTANCE.
     */
    @JvmField
    val instance = this
    var position = 0
    var sortCode = 'a'
    var category = ""
    var itemId = ""
    var tabName = ""
    var moduleName = ""
    var bannerId = ""
    var sourceTag = ""
    var subTitle = ""
    var subIndex = 0
    var level = 0
    var count = 0
    var dataFrom = ""
    var locationName = ""
    var pageIndex = 0
    var title = ""
    var subSource = ""
    var source:String? = null
    var pageSource:String? = null
    /**
     * The setter logs every assignment at warning level before storing it. "home" is the value
     * until a screen assigns one.
     */
    var lastView = "home"
        set(value) {
            LogUtil.logWarning("testaaa", "set lastView $value")
            field = value
        }

    /**
     * The grade code is read from Preferences on every call rather than cached. TextUtils.isEmpty
     * covers both null and "", and either gives "no".
     */
    fun getGradeCode2(): String {
        val gradeCode2 = Preferences.getInstance(AppContext.getApplication()).gradeCode
        return if (TextUtils.isEmpty(gradeCode2)) {
            "no"
        } else gradeCode2
    }


    /**
     * Every branch begins with the grade code and truncates each other part. Example: lastView
     * "study", grade "g1", category "math" and tabName "songs" give "g1_math_songs". Any lastView
     * other than "gradetab" or "study" uses itemId as the middle part.
     */
    fun buildTrackKey(): String {
        var trackKey = ""
        if (lastView == "gradetab") {
            trackKey = getGradeCode2() + "_" + truncate(tabName)
        } else if (lastView == "study") {
            trackKey = getGradeCode2() + "_" + truncate(category) + "_" + truncate(tabName)
        } else {
            // 年级信息_模块名_栏目名
            trackKey = getGradeCode2() + "_" + truncate(itemId) + "_" + truncate(tabName)
        }
        return trackKey
    }

    /**
     * Unlisted views return lastView unchanged. Examples: "sort" with category "music" gives
     * "music_all" at position 0 and "music_3" at position 3. "bannerb" with pageIndex 2 and
     * bannerId "x" gives "bannerb_2.x". "star" with position 1 and subIndex 0 gives "star_1_all".
     */
    fun buildPageName(): String {
        var pageName = lastView
        if (lastView == "banner") {
            pageName = lastView + "_" + position
        } else if (lastView == "diamond") {
            pageName = lastView + "_" + position
        } else if (lastView == "sort") {
            pageName = category + "_" + if (position == 0) "all" else position
        } else if (lastView == "bannerb") {
            pageName = lastView + "_" + pageIndex + "." + bannerId
        } else if (lastView == "game") {
            pageName = lastView + "_" + position
        } else if (lastView == "gradetab") {
            pageName = category + "_" + if (position == 0) "all" else position
        } else if (lastView == "star") {
            pageName =
                lastView + "_" + (if (position == 0) "all" else position) + "_" + (if (subIndex == 0) "all" else subIndex)
        } else if (lastView == "classify") {
            pageName =
                lastView + "_" + (if (position == 0) "all" else position) + "_" + (if (subIndex == 0) "all" else subIndex)
        }
        return pageName
    }

    fun buildCatalogName(): String {
        return buildCatalogKey(getPageIndexText(), category)
    }

    /**
     * Only lastView "catalog" builds a key here. With pageIndex 0 the index text is empty, so
     * category "cat" gives "categoryv2__cat". Every other view returns lastView.
     */
    private fun buildCatalogKey(pageIndex: String?, category: String): String {
        return if (lastView == "catalog"){
            "categoryv2_$pageIndex" +"_$category"
        }else{
            lastView
        }
    }
    private fun getPageIndexText(): String {
        return if (pageIndex == 0) "" else pageIndex.toString() + ""
    }
    /**
     * null becomes "". A 25-character string is cut to its first 20 characters. A string shorter
     * than 20 characters is returned as it is.
     */
    fun truncate(src: String?): String {
        var src = src
        if (src == null) {
            src = ""
        } else {
            if (src.length >= 20) {
                src = src.substring(0, 20)
            }
        }
        return src
    }

    fun formatName(src: String?): String = truncate(src)

    fun formatTagValue(src: String?): String = truncate(src)

    /**
     * ${bd_tier}_${vip_tier}
     * bd_tier: svip 用户为 svip，否则为 free
     * vip_tier: 表示当前用户会员类型
     */
    fun getUserTier():String{
        // With no current user the result is "free_free". A current user flagged is_cheap_vip for
        // whom User.isSVip() is also true gives "svip_videovip". isSVip is checked only when a
        // current user exists.
        var vipTier = "free" // 默认为free
        var bdTier = vipTier
        User.getCurrent()?.also {
            if (it.is_cheap_vip){
                vipTier = "videovip"
            }
            if (User.isSVip()){
                bdTier = "svip"
            }
        }
        return "${bdTier}_${vipTier}"
    }


}
