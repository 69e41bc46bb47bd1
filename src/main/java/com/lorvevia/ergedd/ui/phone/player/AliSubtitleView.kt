/*
 * Subclasses the library SubtitleView without adding behavior, forwarding all three constructors
 * so it can be built in code or inflated from XML.
 */
package com.lorvevia.ergedd.ui.phone.player

import android.content.Context
import android.util.AttributeSet
import com.aliyun.subtitle.SubtitleView

class AliSubtitleView : SubtitleView {
    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)


}
