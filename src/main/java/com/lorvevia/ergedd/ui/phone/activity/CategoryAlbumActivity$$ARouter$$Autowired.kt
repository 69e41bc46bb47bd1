/*
 * Copies routed intent extras onto a CategoryAlbumActivity: "id" goes into categoryId and "name"
 * into categoryName, and each field keeps its current value when its extra is absent.
 */
package com.lorvevia.ergedd.ui.phone.activity

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `CategoryAlbumActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(target: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute: CategoryAlbumActivity = target as CategoryAlbumActivity
        // getIntExtra returns the passed default, so a missing "id" leaves categoryId at -1, which
        // the activity treats as unset.
        substitute.categoryId = substitute.intent.getIntExtra("id", substitute.categoryId)
        substitute.categoryName = substitute.intent.extras?.getString("name", substitute.categoryName) ?: substitute.categoryName
    }
}
