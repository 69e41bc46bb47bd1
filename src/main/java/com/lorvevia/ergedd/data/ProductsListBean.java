/*
 * Read-only product fields. amount and months are kept as the reply's ints with no conversion
 * here, and they stay 0 when absent.
 */
package com.lorvevia.ergedd.data;

/**
 * A VIP product offered for purchase.
 */
public class ProductsListBean {

    private String title;
    private String description;
    private int amount;
    private int months;
    private boolean is_recommend;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getAmount() {
        return amount;
    }

    public int getMonths() {
        return months;
    }

    public boolean is_recommend() {
        return is_recommend;
    }
}
