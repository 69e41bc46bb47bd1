/*
 * Wraps a list of CourseModel groups with a visible flag held as a string.
 */
package com.lorvevia.ergedd.data.course;

import java.util.List;

public class CourseModelItem {

    public List<CourseModel> data;
    public String visible;
}
