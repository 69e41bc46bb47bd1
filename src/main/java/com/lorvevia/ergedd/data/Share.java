/*
 * Mutable share content that the caller fills field by field. Nothing here checks which fields are
 * filled, so the caller must set the ones its kind of share needs. sId and imagePath have getters
 * but no setters, so nothing in the class moves them off 0 and null.
 */
package com.lorvevia.ergedd.data;

import android.graphics.Bitmap;

/**
 * What WeChatShare sends: a web page (title, content, url) or an image (bitmap, image path or url).
 */
public class Share {

    private int id;
    private int sId;
    private String title;
    private String content;
    private String url;
    private String imageUrl;
    private String imagePath;
    /**
     * Keeps the caller's Bitmap reference, not a copy, so that bitmap must stay usable until the
     * share has been sent.
     */
    private Bitmap bitmap;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getsId() {
        return sId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImagePath() {
        return imagePath;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
