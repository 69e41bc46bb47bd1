package com.lorvevia.ergedd.data;

import java.io.Serializable;

/**
 * A game linked from a read topic or a small lesson; passed between pages in intents, so it stays
 * Serializable.
 */
public class PlanGameBean implements Serializable {

    private String link;

    public String getLink() {
        return link;
    }
}
