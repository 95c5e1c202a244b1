/*
 * Debug-page control whose subclass defines the action for a click.
 */
package com.ralbetec.jalnoren.ds.base.widget;

public abstract class WidgetButton extends Widget {

    public WidgetButton(String label) {
        super(label);
    }

    public abstract void onClick();
}
