/*
 * A category record whose @JvmField properties appear to Java as public fields, without accessors.
 */
package com.lorvevia.ergedd.data

import kotlin.jvm.JvmField

data class Category (
    @JvmField
    val id: Int,
    @JvmField
    var name: String = "",
    @JvmField
    var icon: String = "",
    @JvmField
    var scheme: String = ""
)
