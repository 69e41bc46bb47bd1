/*
 * Extends BaseModel with a list of purchase rows, each holding a date, fee and title as strings.
 */
package com.lorvevia.ergedd.data;

import java.util.List;

public class PurchaseHistoryList extends BaseModel {

    public List<PurchaseHistoryBean> data;

    /**
     * Static nested class, so rows can be created without a PurchaseHistoryList instance.
     */
    public static class PurchaseHistoryBean {

        public String date;
        public String fee;
        public String title;
    }
}
