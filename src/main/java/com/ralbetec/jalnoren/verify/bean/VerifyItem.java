/*
 * A single image-puzzle icon: target is fixed at construction, while index, icon and picked are
 * set afterwards.
 */
package com.ralbetec.jalnoren.verify.bean;

/** One icon of the image puzzle. */
public class VerifyItem {
    /** Whether the icon belongs to one of the two groups the hint names. */
    public final boolean target;
    public int index;
    /** Drawable name, ic_verify_N. */
    public String icon;
    /** Tapped already. */
    public boolean picked;

    public VerifyItem(boolean target) {
        this.target = target;
    }
}
