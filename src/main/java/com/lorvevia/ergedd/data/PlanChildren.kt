package com.lorvevia.ergedd.data

/**
 * learned, is_vip and isStart have no defaults, so every caller must supply them.
 */
data class PlanChildren(
        val id:Int,			//	int	id
        var icon:String = "",			//	string	图标
        var title:String = "",			//	string	标题
        var description:String = "",			//	string	介绍
        var item_id:Int,			//	int	内容id
        var is_vip:Boolean,			//	boolean	内容是否付费
        var rank:Int,			//	int	排序标识
        var learned:Boolean,			//	boolean	是否已学习
        var isStart:Boolean
) {
}
