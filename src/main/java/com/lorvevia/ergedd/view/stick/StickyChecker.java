/*
 * Says which item views pin, and the header's view type.
 */
package com.lorvevia.ergedd.view.stick;

import android.view.View;

public interface StickyChecker {
    public boolean isStickyView(View view);
    public int getStickyType();
}
