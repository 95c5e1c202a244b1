/*
 * Holds a titled debug page's widgets in the order its init adds them; nothing here is
 * synchronized.
 */
package com.ralbetec.jalnoren.ds.base.page;

import com.ralbetec.jalnoren.ds.base.widget.Widget;

import java.util.ArrayList;
import java.util.List;

/** One debug page; init() adds its widgets. */
public abstract class PageWidgetGroup {

    private final String title;
    private final String desc;
    private final List<Widget> widgets = new ArrayList<>();

    public PageWidgetGroup(String title, String desc) {
        this.title = title;
        this.desc = desc;
    }

    public PageWidgetGroup(String title) {
        // Omitting the description stores an empty string rather than null.
        this(title, "");
    }

    public abstract void init();

    public void addWidget(Widget widget) {
        widgets.add(widget);
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public List<Widget> getWidgets() {
        // The live list, not a copy: changes made by a caller change the page.
        return widgets;
    }
}
