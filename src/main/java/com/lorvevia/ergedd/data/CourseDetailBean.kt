/*
 * Immutable Serializable record of one course: its video, texts, word cards, picture books, AI
 * prompt and questions, plus four completion flags.
 */
package com.lorvevia.ergedd.data

import java.io.Serializable

/**
 * Only video_id lacks a default; the lists default to null, not empty.
 */
data class CourseDetailBean(
    val id: Int = 0,
    val video_id: Int,
    val video_name: String = "",
    val image: String = "",
    val title: String = "",
    val description: String = "",
    val word_cards: ArrayList<WordCard>? = null,
    val cartoon_books: ArrayList<WordCard>? = null,
    val ai_prompt: String = "",
    val finish_video: Boolean = false,
    val finish_read: Boolean = false,
    val finish_book: Boolean = false,
    val finish_ai: Boolean = false,
    val has_ai_question: Boolean = false,
    val ai_avatar_id: Int = 0,
    val srt_speed_text: String = "",
    val lexile_text: String = "",
    val ai_question_list: ArrayList<AiQuestionData>? = null
) : Serializable
