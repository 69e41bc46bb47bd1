/*
 * Plain mutable holder of an id, name and url, with zero and empty-string defaults.
 */
package com.lorvevia.ergedd.data

class VideoSource {
    var id = 0
    var name = ""
    var url = ""
}
