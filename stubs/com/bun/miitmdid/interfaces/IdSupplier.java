// Stand-in for the MSA OAID SDK (not served by any registry): the ids a supplier hands over.
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    String getOAID();

    String getVAID();

    String getAAID();
}
