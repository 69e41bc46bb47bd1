/*
 * Wraps an optional list of Plans, which is null until assigned.
 */
package com.lorvevia.ergedd.data

data class PlanPath(var plans: java.util.ArrayList<Plans>? = null) {
}
