package com.lorvevia.ergedd.data;

import java.util.List;

/**
 * One section of a learning path with its albums.
 */
public class SectionDataBean {

    private String name;
    private List<Album> albums;

    public String getName() {
        return name;
    }

    public List<Album> getAlbums() {
        return albums;
    }
}
