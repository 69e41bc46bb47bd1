package com.lorvevia.ergedd.data;

/**
 * One study figure of a sheet, e.g. value "120", unit and name.
 */
public class SheetDetailDataBean {

    private String name;
    private String value;
    private String unit;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getUnit() {
        return unit;
    }
}
