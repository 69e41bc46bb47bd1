/*
 * Holds a collection status: two separate booleans, is_like and liked, a like_at string that is
 * null in the sample, and a like_id that is 0 there. Accessors pass values through unchanged, and
 * the getter for is_like is named isIs_like.
 */
package com.lorvevia.ergedd.data;

public class CollectionStatusData {

    /**
     * is_like : false
     * like_at : null
     * like_id : 0
     * liked : false
     */

    private boolean is_like;
    private String like_at;
    private int like_id;
    private boolean liked;

    public String getLike_at() {
        return like_at;
    }

    public int getLike_id() {
        return like_id;
    }

    public boolean isIs_like() {
        return is_like;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setIs_like(boolean is_like) {
        this.is_like = is_like;
    }

    public void setLike_at(String like_at) {
        this.like_at = like_at;
    }

    public void setLike_id(int like_id) {
        this.like_id = like_id;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

}
