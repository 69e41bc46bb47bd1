/*
 * Serializable holder for a list of card ids, which starts as an empty list rather than null.
 */
package com.lorvevia.ergedd.data

import java.util.ArrayList

/**
红点信息
 */
class SubmitWordCardRedPoint : java.io.Serializable {
    var cards: List<Int> = ArrayList()

    override fun toString(): String {
        return "SubmitWordCardRedPoint(cards=$cards)"
    }

    constructor() {}
}
