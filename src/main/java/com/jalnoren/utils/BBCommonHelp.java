package com.jalnoren.utils;

import java.util.Locale;

public class BBCommonHelp {

    /** A subscription product id: its id names it a subscription ("sub...") or a VIP plan. */
    public static boolean isSubScribeSku(String sku) {
        if (sku == null) {
            return false;
        }
        String id = sku.toLowerCase(Locale.ROOT);
        return id.contains("sub") || id.contains("vip");
    }
}
