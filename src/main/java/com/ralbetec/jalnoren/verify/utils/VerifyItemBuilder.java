/*
 * Turns icon indices into VerifyItem objects, with indices grouped by seven so that group g covers
 * g*7 to g*7+6. Group items are flagged true and taken without repeats from one group; random
 * items are flagged false and taken from a caller's pool.
 */
package com.ralbetec.jalnoren.verify.utils;

import com.ralbetec.jalnoren.verify.bean.VerifyItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VerifyItemBuilder {

    public static final String NAME = "a";

    public static List<VerifyItem> createGroupItems(int count, int groupId) {
        List<VerifyItem> list = new ArrayList<>();
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < 7; i++) offsets.add(i);
        // Shuffled offsets give distinct indices, so count must be at most seven.
        Collections.shuffle(offsets);

        for (int i = 0; i < count; i++) {
            int index = groupId * 7 + offsets.get(i);
            VerifyItem item = new VerifyItem(true);
            item.index = index;
            item.icon = iconName(index);
            list.add(item);
        }
        return list;
    }

    public static List<VerifyItem> createRandomItems(List<Integer> pool, int count) {
        List<VerifyItem> list = new ArrayList<>();
        // Shuffles the caller's pool in place; count must not exceed its size.
        Collections.shuffle(pool);
        for (int i = 0; i < count; i++) {
            int index = pool.get(i);
            VerifyItem item = new VerifyItem(false);
            item.index = index;
            item.icon = iconName(index);
            list.add(item);
        }
        return list;
    }

    public static String iconName(int index) {
        return "ic_verify_" + index;
    }

    public static boolean isOutsideGroups(int index, int g1, int g2) {
        // Example: index 10 with g1 of 1 falls in 7 to 13, so it is not outside.
        int start1 = g1 * 7, start2 = g2 * 7;
        return !(index >= start1 && index < start1 + 7) &&
               !(index >= start2 && index < start2 + 7);
    }
}
