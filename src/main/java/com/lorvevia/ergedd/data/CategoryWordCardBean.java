/*
 * Read-only category with its cards. cards is null, not empty, when the reply has no such list, so
 * code that iterates it must check for null first.
 */
package com.lorvevia.ergedd.data;

import java.util.List;

/**
 * A word-card category from v4/category_word_cards with its cards.
 */
public class CategoryWordCardBean {

    private int id;
    private String name;
    private String image;
    private List<MyWordCard> cards;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public List<MyWordCard> getCards() {
        return cards;
    }
}
