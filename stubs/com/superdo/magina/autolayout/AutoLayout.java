// Stand-in for AutoLayout (com.superdo.magina.autolayout), which cannot be had here:
// layout units over a design of 750 units across the screen's short side.
package com.superdo.magina.autolayout;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public class AutoLayout {

    private static final float DESIGN_SHORT_SIDE = 750f;

    /** Pixels per layout unit on this screen. */
    public static float getUnitSize() {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        return Math.min(dm.widthPixels, dm.heightPixels) / DESIGN_SHORT_SIDE;
    }
}
