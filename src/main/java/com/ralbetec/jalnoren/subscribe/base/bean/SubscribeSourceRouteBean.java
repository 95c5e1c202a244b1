/*
 * Immutable pair of page and entry strings; Serializable so it can be put in an Intent extra or
 * Bundle, and either string may be null.
 */
package com.ralbetec.jalnoren.subscribe.base.bean;

import java.io.Serializable;

/** Where a purchase or subscribe screen was opened from: the page and the entry on it. */
public class SubscribeSourceRouteBean implements Serializable {

    private final String page;
    private final String entry;

    public SubscribeSourceRouteBean(String page, String entry) {
        this.page = page;
        this.entry = entry;
    }

    public String getPage() {
        return page;
    }

    public String getEntry() {
        return entry;
    }
}
