/*
 * Keeps the list in a volatile static field, so a list set on one thread is seen by readers on
 * other threads. The list object itself is shared as given, not copied.
 */
package com.jalnoren.plugin.ninelogo;

import com.jalnoren.bean.WeMediaData;

import java.util.List;

/** The nine-logo items, as the recommendation data last delivered them; null before any. */
public class NineLogoRepository {

    private static volatile List<WeMediaData> weMediaList;

    public static List<WeMediaData> getWeMediaList() {
        return weMediaList;
    }

    public static void setWeMediaList(List<WeMediaData> list) {
        weMediaList = list;
    }
}
