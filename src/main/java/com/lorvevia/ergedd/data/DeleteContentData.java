package com.lorvevia.ergedd.data;

import java.util.List;

/**
 * Body of the batch-unlike requests: the like ids to remove.
 */
public class DeleteContentData {

    private List<Integer> keys;

    public List<Integer> getKeys() {
        return keys;
    }

    public void setKeys(List<Integer> keys) {
        this.keys = keys;
    }
}
