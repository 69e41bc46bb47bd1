/*
 * Public fields with no accessors describe one small lesson, its VIP flag and its attached list of
 * games.
 */
package com.lorvevia.ergedd.data;

import java.util.List;

public class SmallLessonBean {

    public int id;
    public String name;
    public String image;
    public int video_id;
    public boolean is_vip;
    public List<PlanGameBean> games;

}
