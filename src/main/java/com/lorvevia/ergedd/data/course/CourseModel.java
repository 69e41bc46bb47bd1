/*
 * Serializable group of CourseSource entries under a label, a label name and a type string.
 */
package com.lorvevia.ergedd.data.course;

import java.io.Serializable;
import java.util.List;

public class CourseModel implements Serializable {


    public String label;
    public String type;
    public List<CourseSource> sources;
    public String label_name;
}
