package com.lorvevia.ergedd.data

/**
 * One part of a growth plan: its header (icon, title, description, background) and its children.
 */
data class Plans(
        var id: Int = 0,
        var icon: String = "",
        var title: String = "",
        var description: String = "",
        var bg: String = "",
        var children: ArrayList<PlanChildren>? = null
) {
}
