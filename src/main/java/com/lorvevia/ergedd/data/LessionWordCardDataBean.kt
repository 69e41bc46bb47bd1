/*
 * Serializable result for one card: a float score and an integer star count.
 */
package com.lorvevia.ergedd.data

import java.io.Serializable

data class LessionWordCardDataBean(
    val card_id: Int = 0,
    val score: Float = 0.0f,
    val star: Int = 0
) : Serializable
