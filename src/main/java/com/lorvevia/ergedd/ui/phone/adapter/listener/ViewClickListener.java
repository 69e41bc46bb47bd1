/*
 * Click callback carrying the row position and the view that was clicked.
 */
package com.lorvevia.ergedd.ui.phone.adapter.listener;

import android.view.View;

public interface ViewClickListener {
    void onViewClicked(int position, View view);
}
