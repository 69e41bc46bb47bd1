/*
 * Read-only introduction record where id is required and every other field defaults to an empty
 * string.
 */
package com.lorvevia.ergedd.data

data class AlbumIntro(val id: Int,
                      val name: String="",
                      val introduce_image: String = "",
                      val description: String = "",
                      val introduce_text: String = "",
                      val pad_introduce_image: String = "")
