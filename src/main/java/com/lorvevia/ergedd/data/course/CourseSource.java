/*
 * Serializable record of one course source; every value, including duration, md5 and version, is a
 * string.
 */
package com.lorvevia.ergedd.data.course;

import java.io.Serializable;

public class CourseSource implements Serializable {

    public String txt;
    public String type;
    public String id;
    public String md5;
    public String txt_duration;
    public String prelude;
    public String content;
    public String version;
}
