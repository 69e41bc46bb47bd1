/*
 * Plain field holder for one course album: display text fields, a numeric id and its list of
 * CourseAlbumItem entries.
 */
package com.lorvevia.ergedd.data.course;

import java.util.List;

public class CourseAlbum {

    public String cover;
    public String tag;
    public String title;
    public String description;
    public int id;
    public String sub_title;
    public String hot;

    public List<CourseAlbumItem> list;
}
