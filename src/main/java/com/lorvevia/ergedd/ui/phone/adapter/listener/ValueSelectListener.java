/*
 * Single callback delivering a selected value as a string.
 */
package com.lorvevia.ergedd.ui.phone.adapter.listener;

public interface ValueSelectListener {

    void onValueSelected(String value);
}
