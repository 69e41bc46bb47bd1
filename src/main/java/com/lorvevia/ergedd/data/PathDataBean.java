package com.lorvevia.ergedd.data;

import java.util.List;

/**
 * A level's learning path: id, name and its sections.
 */
public class PathDataBean {

    private int id;
    private String name;
    private List<SectionDataBean> sections;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<SectionDataBean> getSections() {
        return sections;
    }
}
