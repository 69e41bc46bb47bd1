/*
 * Treats a view as sticky only when its tag equals Boolean.TRUE, and reports view type 10086 for
 * the header.
 */
package com.lorvevia.ergedd.view.stick;

import android.view.View;

public class TagStickyChecker implements StickyChecker {

    @Override
    public boolean isStickyView(View view) {
        Object tag = view.getTag();
        return Boolean.TRUE.equals(tag);
    }

    @Override
    public int getStickyType() {
        return 10086;
    }
}
