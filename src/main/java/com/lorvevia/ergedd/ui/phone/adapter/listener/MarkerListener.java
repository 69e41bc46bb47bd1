/*
 * Declares no methods, so implementing it only tags a type.
 */
package com.lorvevia.ergedd.ui.phone.adapter.listener;

public interface MarkerListener {

}
