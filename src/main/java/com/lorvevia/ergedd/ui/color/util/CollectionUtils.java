/*
 * An emptiness check for any Collection that treats null as empty.
 */
package com.lorvevia.ergedd.ui.color.util;

import java.util.Collection;

public abstract class CollectionUtils {
    //判断集合是否为空
    public static boolean isEmpty(Collection list) {
        return list == null || list.isEmpty();
    }
}
