package com.lorvevia.ergedd.ui.phone.adapter.listener;

import android.view.View;

/**
 * Generic click callback; the data object is untyped, so handlers must cast it.
 */
public interface ItemClickListener {
    /**
     * 事件监听
     * @param view 当前view
     * @param object 当前数据实体
     * @param position 当前位置坐标
     * @param resId 当前view资源id
     */
    void onItemClick(View view, Object object, int position, int resId);
}
