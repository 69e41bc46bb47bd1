package com.lorvevia.ergedd.ui.phone.adapter.listener;

/**
 * 过滤器
 */
public interface ItemFilter {

    /**
     * Filter item string.
     *
     * @param text the text
     */
    boolean filterItem(String text);
}
