/*
 * Serializable mutable holder for one word card, with zero, empty-string and false defaults for
 * every field.
 */
package com.lorvevia.ergedd.data

import java.io.Serializable

class WordCard : Serializable {
    var word_id = 0
    var text = ""
    var translate_text = ""
    var audio_url = ""
    var image = ""
    var start_at_ms = 0.0
    var finish_show = false
    var full_image = ""
    var star = 0

    /**
     * Text fields are quoted in the output, so empty values stay visible in logs.
     */
    override fun toString(): String {
        return "WordCard(word_id=$word_id, text='$text', translate_text='$translate_text', audio_url='$audio_url', image='$image', start_at_ms=$start_at_ms, finish_show=$finish_show, full_image='$full_image', star=$star)"
    }
}
