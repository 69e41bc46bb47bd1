package com.lorvevia.ergedd.data

/**
 * Play data of one video from v1/videos/{vId}: the stream url and its sources, subtitles, word
 * cards, overlay and the last play position.
 */
class PlayInfo {
    var url = ""
    var duration = 0f
    var last_play_at: Float? = null
    var with_srt = false
    var srt_bg_url = ""
    var srt_sources: List<VideoSource>? = null
    var srts: List<Subtitle>? = null
    var word_cards: List<WordCard>? = null
    var overlay: Overlay? = null
    var accompany_avatar_id = 0
}
