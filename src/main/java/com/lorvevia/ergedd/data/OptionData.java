/*
 * Holds one option's display name, its field key and value, and a selected index. The index starts
 * at 0 and changes only through setSelectedIndex. Accessors store and return values without
 * checks.
 */
package com.lorvevia.ergedd.data;

public class OptionData {

    private String name;
    private String field;
    private String value;
    private int selectedIndex;

    public OptionData() {
        selectedIndex = 0;
    }

    public String getField() {
        return field;
    }

    public String getName() {
        return name;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public String getValue() {
        return value;
    }

    public void setField(String field) {
        this.field = field;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
