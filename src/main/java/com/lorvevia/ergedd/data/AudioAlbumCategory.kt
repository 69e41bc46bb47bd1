/*
 * A named category holding a nullable album list that can be reassigned.
 */
package com.lorvevia.ergedd.data

data class AudioAlbumCategory(
    val id: Int,
    val name: String = "",
    val icon: String = "",
    val description: String = "",
    var albums: List<Album>?

)
