package com.lorvevia.ergedd.data

/**
 * Equality and hashCode cover every field, including the display flags, so changing isCurrent
 * makes otherwise identical lessons unequal.
 */
data class Lessons(

    val id:Int,			//	int	id
    var video_id:Int,			//	int	视频id
    var image:String = "",			//	string	图片
    var title:String = "",			//	string	标题
    var rank:Int,			//	int	关卡顺序
    var visited:Boolean = false,			//	boolean	是否已完成(已学习)
    var locked:Boolean = true,			//	boolean	是否锁定
    var is_vip:Boolean = false,			//	boolean	是否付费内容
    var parentId:Int = 0,
    var parentLevel:String,
    var parentTitle:String = "",
    var parentDescription:String = "",
    var isShowHeader:Boolean =false,
    var isShowFoot:Boolean =false,
    var isCurrent:Boolean =false,
) {
}
