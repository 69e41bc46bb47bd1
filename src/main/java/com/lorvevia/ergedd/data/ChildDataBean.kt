/*
 * A serializable level record; its lessons list starts as null and can be reassigned.
 */
package com.lorvevia.ergedd.data

import java.io.Serializable

data class ChildDataBean(
    val id: Int = 0,
    val level: String,
    val title: String = "",
    val description: String = "",
    var lessons: ArrayList<Lessons>? = null
) : Serializable
