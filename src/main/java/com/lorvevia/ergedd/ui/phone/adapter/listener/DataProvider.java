/*
 * Supplies an untyped object on request, so callers cast the result.
 */
package com.lorvevia.ergedd.ui.phone.adapter.listener;

public interface DataProvider {
    Object getData();
}
