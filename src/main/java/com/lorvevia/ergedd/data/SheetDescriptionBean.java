/*
 * Describes one content block of a sheet: its own id, the owning sheet id, a template type code, a
 * title and a rank. It can carry lists of screen, card and album beans, a text string and a single
 * video bean. Nothing in the class links template_type to which payload fields are filled, so
 * callers must handle any payload being null. The extra isShowChildMode flag is a display switch,
 * carried beside the data. All accessors store and return references unchanged.
 */
package com.lorvevia.ergedd.data;

import java.util.List;

public class SheetDescriptionBean {

    private int id;
    private int sheet_id;
    private int template_type;
    private String title;
    /**
     * The rank is stored as given. Unlike TempleteData, this class defines no ordering by rank.
     */
    private int rank;
    /**
     * The list fields keep the caller's list reference and are null, not empty, until set.
     */
    private List<SheetScreenBean> screen_data;
    private List<SheetCardBean> card_data;
    private List<SheetAlbumBean> album_data;
    private String text_data;
    private SheetVideoBean video_data;

    /**
     * The accessors are named isShowChildMode and setShowChildMode, dropping the field's is prefix
     * for the setter.
     */
    private boolean isShowChildMode;

    public List<SheetAlbumBean> getAlbum_data() {
        return album_data;
    }

    public List<SheetCardBean> getCard_data() {
        return card_data;
    }

    public int getId() {
        return id;
    }

    public int getRank() {
        return rank;
    }

    public List<SheetScreenBean> getScreen_data() {
        return screen_data;
    }

    public int getSheet_id() {
        return sheet_id;
    }

    public int getTemplate_type() {
        return template_type;
    }

    public String getText_data() {
        return text_data;
    }

    public String getTitle() {
        return title;
    }

    public SheetVideoBean getVideo_data() {
        return video_data;
    }

    public boolean isShowChildMode() {
        return isShowChildMode;
    }

    public void setAlbum_data(List<SheetAlbumBean> album_data) {
        this.album_data = album_data;
    }

    public void setCard_data(List<SheetCardBean> card_data) {
        this.card_data = card_data;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setScreen_data(List<SheetScreenBean> screen_data) {
        this.screen_data = screen_data;
    }

    public void setSheet_id(int sheet_id) {
        this.sheet_id = sheet_id;
    }

    public void setShowChildMode(boolean showChildMode) {
        isShowChildMode = showChildMode;
    }

    public void setTemplate_type(int template_type) {
        this.template_type = template_type;
    }

    public void setText_data(String text_data) {
        this.text_data = text_data;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVideo_data(SheetVideoBean video_data) {
        this.video_data = video_data;
    }
}
