package com.lorvevia.ergedd.view.recyclerview.internal;

import android.view.View;

/**
 * Clicks on the data rows of a TitanAdapter; the row's item view is passed.
 */
public interface ItemClickListener {
    void onItemClick(View view);

    /**
     * Returns true when the long press is consumed.
     */
    boolean onItemLongClick(View view);
}
