/*
 * Speed option with a fixed id and a mutable name and value.
 */
package com.lorvevia.ergedd.data

data class TripeSpeed(
    val id: Int,
    var name: String = "",
    var value: Float = 0.0F,
)
