/*
 * Pairs an album id with an expire_at value stored as a long. Plain getters and setters, with no
 * validation.
 */
package com.lorvevia.ergedd.data;

public class OwnAlbumBean {

    private int album_id;
    private long expire_at;

    public int getAlbum_id() {
        return album_id;
    }

    public long getExpire_at() {
        return expire_at;
    }

    public void setAlbum_id(int album_id) {
        this.album_id = album_id;
    }

    public void setExpire_at(long expire_at) {
        this.expire_at = expire_at;
    }
}
