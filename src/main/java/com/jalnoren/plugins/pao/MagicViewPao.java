/*
 * Holds a static flag that stays false until hideRateButton sets it; nothing here clears it.
 */
package com.jalnoren.plugins.pao;

/** The home screen's door; so far only the rate button's hidden state. */
public class MagicViewPao {

    public static boolean rateButtonHidden;

    public static void hideRateButton() {
        rateButtonHidden = true;
    }
}
