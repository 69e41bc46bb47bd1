/*
 * Callback carrying a text string and the position it came from.
 */
package com.lorvevia.ergedd.ui.phone.adapter.listener;

public interface TextActionListener {

    void onTextAction(String text, int position);
}
