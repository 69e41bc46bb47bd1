/*
 * ARouter injector for AudiosActivity. It copies the int extra "albumId" into the activity's
 * albumId field. When the extra is absent, the field keeps its current value, 0 by default.
 */
package com.lorvevia.ergedd.ui.phone.activity

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

// Looked up by ARouter through its class name
class `AudiosActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any?) {
        serializationService =
            ARouter.getInstance().navigation(SerializationService::class.java)
        // Any target that is not an AudiosActivity throws ClassCastException here.
        val substitute = target as AudiosActivity
        substitute.albumId = substitute.intent.getIntExtra("albumId", substitute.albumId)
    }
}
