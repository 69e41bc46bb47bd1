package com.lorvevia.ergedd.ui.phone.adapter.listener;

/**
 * Reports a selection as its position plus a name and value pair.
 */
public interface ItemSelectListener {
    /**
     * 选择
     * @param position 当前位置坐标
     */
    void onSelected(int position, String name, String value);
}
