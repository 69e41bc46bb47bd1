// Stand-in for the MSA OAID SDK (not served by any registry): told when the ids are known.
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void onSupport(IdSupplier idSupplier);
}
