/*
 * Single callback delivering the text string that was selected.
 */
package com.lorvevia.ergedd.ui.phone.adapter.listener;

public interface TextSelectListener {
    void onTextSelected(String text);
}
