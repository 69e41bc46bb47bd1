/*
 * Copies routed intent extras onto a VideoAlbumActivity: category id and name, the show-game flag,
 * and tab id and name. Each field falls back to its current value when its extra is missing.
 */
package com.lorvevia.ergedd.ui.phone.activity

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `VideoAlbumActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(target: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute: VideoAlbumActivity = target as VideoAlbumActivity
        substitute.categoryId = substitute.intent.getIntExtra("id", substitute.categoryId)
        substitute.categoryName = substitute.intent.extras?.getString("name", substitute.categoryName) ?: substitute.categoryName
        substitute.showGameCategory = substitute.intent.getBooleanExtra("show_game", substitute.showGameCategory)
        substitute.tabId = substitute.intent.getIntExtra("tabId", substitute.tabId)
        // If the intent has no extras bundle at all, the safe call yields null and the elvis keeps
        // tabName as it was.
        substitute.tabName = substitute.intent.extras?.getString("tabName", substitute.tabName) ?: substitute.tabName
    }
}
