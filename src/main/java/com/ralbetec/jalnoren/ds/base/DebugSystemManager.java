/*
 * Process-wide registry of debug pages, kept in the order they were added.
 */
package com.ralbetec.jalnoren.ds.base;

import com.ralbetec.jalnoren.ds.base.page.PageWidgetGroup;

import java.util.ArrayList;
import java.util.List;

/** The debug menu: pages of buttons and switches that plugins add. */
public class DebugSystemManager {

    private static final DebugSystemManager instance = new DebugSystemManager();
    private final List<PageWidgetGroup> pages = new ArrayList<>();

    public static DebugSystemManager getInstance() {
        return instance;
    }

    /** Adds the page; its widgets are built (init) on adding. */
    public synchronized void addPage(PageWidgetGroup page) {
        // init runs under the lock before the page is listed, so readers of getPages never see a
        // page whose widgets are not built; adding the same page twice runs its init again.
        page.init();
        pages.add(page);
    }

    public synchronized List<PageWidgetGroup> getPages() {
        // A copy, so callers can iterate while other threads add pages.
        return new ArrayList<>(pages);
    }
}
