/*
 * Serializable data holder for one category tab. It holds an id, a name, a default flag, a
 * plan-codes string and four lists of BannerData for banners, stars, study plans and tags, three
 * of which carry an int rank. Accessors store and return values as given, and isIs_default reads
 * the default flag.
 */
package com.lorvevia.ergedd.data;

import java.io.Serializable;
import java.util.List;

public class CategoryTabBean implements Serializable {

    /**
     * banner_rank : 1
     * banners : []
     * id : 1
     * is_default : false
     * name : 故事
     * plan_codes :
     * star_rank : 2
     * stars : []
     * study_plans : []
     * tag_rank : 3
     * tags : []
     */

    private int banner_rank;
    private int id;
    private boolean is_default;
    private String name;
    private String plan_codes;
    private int star_rank;
    /**
     * The sample holds banner_rank 1, star_rank 2 and tag_rank 3. This class only stores these
     * numbers and does no ordering with them, and study_plans has no rank field.
     */
    private int tag_rank;
    private List<BannerData> banners;
    private List<BannerData> stars;
    private List<BannerData> study_plans;
    /**
     * Java serialization of this object also writes the BannerData elements of each list, so it
     * fails with NotSerializableException unless those elements and the list types are
     * Serializable.
     */
    private List<BannerData> tags;

    public int getBanner_rank() {
        return banner_rank;
    }

    public List<BannerData> getBanners() {
        return banners;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPlan_codes() {
        return plan_codes;
    }

    public int getStar_rank() {
        return star_rank;
    }

    public List<BannerData> getStars() {
        return stars;
    }

    public List<BannerData> getStudy_plans() {
        return study_plans;
    }

    public int getTag_rank() {
        return tag_rank;
    }

    public List<BannerData> getTags() {
        return tags;
    }

    public boolean isIs_default() {
        return is_default;
    }

    public void setBanner_rank(int banner_rank) {
        this.banner_rank = banner_rank;
    }

    public void setBanners(List<BannerData> banners) {
        this.banners = banners;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIs_default(boolean is_default) {
        this.is_default = is_default;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPlan_codes(String plan_codes) {
        this.plan_codes = plan_codes;
    }

    public void setStar_rank(int star_rank) {
        this.star_rank = star_rank;
    }

    public void setStars(List<BannerData> stars) {
        this.stars = stars;
    }

    public void setStudy_plans(List<BannerData> study_plans) {
        this.study_plans = study_plans;
    }

    public void setTag_rank(int tag_rank) {
        this.tag_rank = tag_rank;
    }

    public void setTags(List<BannerData> tags) {
        this.tags = tags;
    }

}
