package com.lorvevia.ergedd.data;

import java.util.List;

/**
 * One filter group from v2/filter_options with its options.
 */
public class CategoryData {

    private List<OptionData> options;

    public List<OptionData> getOptions() {
        return options;
    }
}
