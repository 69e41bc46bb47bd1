/*
 * Serializable label with a name and text and background colour strings.
 */
package com.lorvevia.ergedd.data

class Tag : java.io.Serializable {
    var id = 0
    var name = ""
    var text_color = ""
    var bg_color = ""
}
