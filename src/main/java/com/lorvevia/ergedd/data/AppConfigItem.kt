/*
 * Read-only key/value configuration entry with an integer id; all three fields are required.
 */
package com.lorvevia.ergedd.data

data class AppConfigItem(val id: Int, val key: String, val value: String)
