/*
 * A serializable group of BannerData items with a rank and a type code. Instances are ordered by
 * rank alone, so sorting a list of them arranges the groups in ascending rank.
 */
package com.lorvevia.ergedd.data;

import java.io.Serializable;
import java.util.List;

public class TempleteData implements Serializable,Comparable<TempleteData>{
    /**
     * Starts at -1 instead of the int default 0, so an instance whose type was never set can be
     * told apart from type 0.
     */
    private int other_template_type = -1;
    private int rank;
    private List<BannerData> templete_data;

    public int getOther_template_type() {
        return other_template_type;
    }

    public int getRank() {
        return rank;
    }

    public List<BannerData> getTemplete_data() {
        return templete_data;
    }

    public void setOther_template_type(int other_template_type) {
        this.other_template_type = other_template_type;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setTemplete_data(List<BannerData> templete_data) {
        this.templete_data = templete_data;
    }

    /**
     * Returns a positive value when this rank is larger; for example, ranks 3 and 1 give a
     * positive result, so rank 1 sorts first. Integer.compare avoids the overflow that subtracting
     * two extreme ranks could cause.
     */
    @Override
    public int compareTo(TempleteData o) {
        return Integer.compare(this.rank,o.rank);
    }
}
