/*
 * Picks the lowest-scored entry from a list of ScoredItem pairs, each holding an index and a
 * score.
 */
package com.lorvevia.ergedd.util;

import java.util.List;

public abstract class ScoreUtil {

    public static class ScoredItem {
        public int index;
        public int score;
        public ScoredItem(int index, int score) {
            this.index = index;
            this.score = score;
        }
    }

    /**
     * The list must be non-empty and hold only ScoredItem objects. Because the test is <=, ties go
     * to the later item: for scores 3, 1, 1 the loop moves to position 1, then to position 2, and
     * returns the item at position 2.
     */
    public static ScoredItem findLowestScoreItem(List list) {
        ScoredItem item = (ScoredItem) list.get(0);
        for (int index = 0; index < list.size(); ++index) {
            if (((ScoredItem) list.get(index)).score <= item.score) {
                item = (ScoredItem) list.get(index);
            }
        }
        return item;
    }
}
