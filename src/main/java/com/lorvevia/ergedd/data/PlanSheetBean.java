/*
 * Read-only sheet summary. Nothing in the class assigns the fields, so id and resource_count stay
 * 0 and the strings null when the reply leaves them out.
 */
package com.lorvevia.ergedd.data;

/**
 * A study sheet of a plan in v1/category_with_sheets.
 */
public class PlanSheetBean {

    private int id;
    private String name;
    private String description;
    private String image;
    private int resource_count;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public int getResource_count() {
        return resource_count;
    }
}
