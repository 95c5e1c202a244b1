/*
 * Treats a null list the same as an empty one.
 */
package com.ralbetec.jalnoren.wmrecommend.base.utils;

import java.util.List;

public class WMRCollectionUtil {

    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }
}
