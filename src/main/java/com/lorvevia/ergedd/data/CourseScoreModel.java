/*
 * Serializable holder of four public int scores, named like the keys of score_object in the
 * sample, for example cartoontime 80.
 */
package com.lorvevia.ergedd.data;

import java.io.Serializable;

public class CourseScoreModel implements Serializable {
    /**
     * score_object : {"cartoontime":80,"sentence":54,"gamelearn":75,"spellexplain":67}
     * correct_answers_count : 9
     * score_level : {}
     * video_speakable_ability : {}
     */
    public int cartoontime;
    public int sentence;
    public int gamelearn;
    public int spellexplain;
}
