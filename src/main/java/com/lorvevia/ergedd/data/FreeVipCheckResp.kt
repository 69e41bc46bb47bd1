/*
 * Response holding one mutable flag, take, which defaults to false.
 */
package com.lorvevia.ergedd.data

data class FreeVipCheckResp(var take: Boolean = false)
