/*
 * Abstract base for adapters built without an Activity, passing null to BaseRecyclerAdapter.
 */
package com.lorvevia.ergedd.ui.phone.adapter;

import com.lorvevia.ergedd.ui.base.BaseRecyclerAdapter;

public abstract class ExposeBaseAdapter<E> extends BaseRecyclerAdapter<E> {
    protected ExposeBaseAdapter() {
        super(null);
    }

}
