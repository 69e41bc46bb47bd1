/*
 * ORMLite row that maps an album id to the last FunLearnAlbumItem stored for it. The item is
 * written as a serialized blob, so FunLearnAlbumItem must stay Serializable.
 */
package com.lorvevia.ergedd.data.funlearn;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

public class FunLearnAlbumLastHistoryModel {
    /**
     * id is the primary key, so the table holds one row per album id.
     */
    @DatabaseField(id = true, index = true, unique = true)
    private int id;

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private FunLearnAlbumItem last;

    /**
     * ORMLite needs this no-argument constructor to build rows when reading.
     */
    public FunLearnAlbumLastHistoryModel() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public FunLearnAlbumItem getLast() {
        return last;
    }

    public void setLast(FunLearnAlbumItem last) {
        this.last = last;
    }

    public FunLearnAlbumLastHistoryModel(int id, FunLearnAlbumItem last) {
        this.id = id;
        this.last = last;
    }
}
