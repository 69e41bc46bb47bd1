/*
 * Named entry with an id, a resource_count and its list of PlanSheetBean sheets. getSheets returns
 * the stored list itself, so changes made through it change this bean. The list is null until
 * setSheets is called.
 */
package com.lorvevia.ergedd.data;

import java.util.List;

public class PlanListBean {

    private int id;
    private String name;
    private int resource_count;
    private List<PlanSheetBean> sheets;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getResource_count() {
        return resource_count;
    }

    public List<PlanSheetBean> getSheets() {
        return sheets;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setResource_count(int resource_count) {
        this.resource_count = resource_count;
    }

    public void setSheets(List<PlanSheetBean> sheets) {
        this.sheets = sheets;
    }
}
