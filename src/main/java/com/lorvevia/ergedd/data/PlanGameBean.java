package com.lorvevia.ergedd.data;

/**
 * A game linked from a read topic or a small lesson.
 */
public class PlanGameBean {

    private String link;

    public String getLink() {
        return link;
    }
}
