/*
 * Click listener that passes a click to onSingleClick only when more than 500 ms have gone by
 * since the last click it passed on.
 */
package com.lorvevia.ergedd.base;

import android.view.View;

public abstract class ThrottledClickListener implements View.OnClickListener {
    public long lastClickTime = 0;

    @Override
    public void onClick(View view) {
        long currentTimeMillis = System.currentTimeMillis();
        //500ms 内的重复点击忽略
        if (currentTimeMillis - lastClickTime > 500) {
            // Dropped clicks leave this unchanged, so for clicks at 1000, 1400 and 1501 ms the
            // first and third run.
            lastClickTime = currentTimeMillis;
            onSingleClick(view);
        }
    }

    public abstract void onSingleClick(View view);
}
