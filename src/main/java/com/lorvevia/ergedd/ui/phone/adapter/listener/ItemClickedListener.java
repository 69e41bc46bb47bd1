/*
 * Click callback carrying the clicked view, an untyped data object and position.
 */
package com.lorvevia.ergedd.ui.phone.adapter.listener;

import android.view.View;

public interface ItemClickedListener {
    void onItemClicked(View view, Object object, int position);
}
