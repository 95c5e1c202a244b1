/*
 * Debug-page on/off control; subclasses store the state, report it through getValue and react in
 * changeSwitch.
 */
package com.ralbetec.jalnoren.ds.base.widget;

public abstract class WidgetSwitch extends Widget {

    public WidgetSwitch(String label) {
        super(label);
    }

    public abstract void changeSwitch(boolean value);

    public abstract boolean getValue();
}
