/*
 * Base of the debug-page controls, holding only the fixed label given at construction.
 */
package com.ralbetec.jalnoren.ds.base.widget;

/** A labelled control on a debug page. */
public abstract class Widget {

    private final String label;

    protected Widget(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
