/*
 * Immutable pair of preformatted study-time texts, total and today's.
 */
package com.lorvevia.ergedd.data

data class TimeReportResp(
    val study_hours_text: String,
    val today_study_hours_text: String
)
