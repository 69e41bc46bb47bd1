/*
 * A data-class event, so two instances with equal codes compare equal; its companion object lets
 * extensions be declared on it.
 */
package com.lorvevia.ergedd.event

data class CheckFreeVipEvent(val checkFreeVipCode: Int) {
    companion object
}
