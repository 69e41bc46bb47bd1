/*
 * ORMLite row that maps an album id to the last CourseAlbumItem stored for it. The item is written
 * as a serialized blob, so CourseAlbumItem must stay Serializable.
 */
package com.lorvevia.ergedd.data.course;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

public class CourseAlbumLastHistoryModel {
    /**
     * id is the primary key, so the table holds one row per album id.
     */
    @DatabaseField(id = true, index = true, unique = true)
    private int id;

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private CourseAlbumItem last;

    /**
     * ORMLite needs this no-argument constructor to build rows when reading.
     */
    public CourseAlbumLastHistoryModel() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public CourseAlbumItem getLast() {
        return last;
    }

    public void setLast(CourseAlbumItem last) {
        this.last = last;
    }

    public CourseAlbumLastHistoryModel(int id, CourseAlbumItem last) {
        this.id = id;
        this.last = last;
    }
}
