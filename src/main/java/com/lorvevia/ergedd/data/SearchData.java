/*
 * Read-only search albums; null, not empty, when the reply has none.
 */
package com.lorvevia.ergedd.data;

import java.util.List;

/**
 * Result of v1/search.
 */
public class SearchData {

    private List<Album> albums;

    public List<Album> getAlbums() {
        return albums;
    }
}
