/*
 * Detail record for one video: its games, sentence strings, keyword beans and question beans. All
 * are public fields that stay null until filled.
 */
package com.lorvevia.ergedd.data;

import java.util.List;

public class ReadDetailBean {

    public int video_id;
    public List<PlanGameBean> games;
    public String title;
    public int small_less_id;
    public String[] sentence;
    public List<KeyWordBean> keywords;
    public List<QuestionBean> questions;
}
