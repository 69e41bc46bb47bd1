package com.lorvevia.ergedd.data;

/**
 * Only count is declared; the other keys in the sample have no field.
 */
public class BaseModel {

    /**
     * count : 1
     * next : null
     * previous : null
     * results : []
     * total_pages : 0
     */

    public int count;
}
