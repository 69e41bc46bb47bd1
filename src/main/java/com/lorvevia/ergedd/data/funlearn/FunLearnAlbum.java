/*
 * Plain field holder for one fun-learn album: display text fields, a numeric id and its list of
 * FunLearnAlbumItem entries.
 */
package com.lorvevia.ergedd.data.funlearn;

import java.util.List;

public class FunLearnAlbum {

    public String cover;
    public String tag;
    public String title;
    public String description;
    public int id;
    public String sub_title;
    public String hot;

    public List<FunLearnAlbumItem> list;
}
