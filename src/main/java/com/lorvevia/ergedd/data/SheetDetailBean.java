/*
 * Pairs one SheetDataBean header with the list of SheetDescriptionBean blocks under it. Both are
 * stored by reference and are null until set.
 */
package com.lorvevia.ergedd.data;

import java.util.List;

public class SheetDetailBean {

    private SheetDataBean sheet;
    private List<SheetDescriptionBean> descriptions;

    public List<SheetDescriptionBean> getDescriptions() {
        return descriptions;
    }

    public SheetDataBean getSheet() {
        return sheet;
    }

    public void setDescriptions(List<SheetDescriptionBean> descriptions) {
        this.descriptions = descriptions;
    }

    public void setSheet(SheetDataBean sheet) {
        this.sheet = sheet;
    }
}
