/*
 * Holds an overlay's width, height and bottom margin, all integers defaulting to 0.
 */
package com.lorvevia.ergedd.data

import java.io.Serializable

class Overlay : Serializable {
    var width = 0
    var height = 0
    var margin_bottom = 0
    override fun toString(): String {
        return "Overlay(width=$width, height=$height, margin_bottom=$margin_bottom)"
    }

}
