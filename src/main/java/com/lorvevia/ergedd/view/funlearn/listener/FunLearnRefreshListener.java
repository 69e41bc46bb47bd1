/*
 * Single no-argument callback, onRefresh, for a caller to implement.
 */
package com.lorvevia.ergedd.view.funlearn.listener;

public interface FunLearnRefreshListener {
    void onRefresh();
}
