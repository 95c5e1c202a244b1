package com.jalnoren.plugins.pao;

import com.jalnoren.plugin.rate.manager.RateGuide;
import com.jalnoren.plugin.rate.manager.RateManager;
import com.jalnoren.utils.SpUtil;

/** The rate plugin's door for the rest of the app. */
public class RatePao {

    public static boolean canShowRate() {
        return RateManager.getInstance().canShowRate();
    }

    public static void showRateDialog(String from) {
        RateGuide.getInstance().showRateDialog(from, "", "");
    }

    public static boolean canShowRateDialogInWindowLinks() {
        return RateManager.getInstance().canShowRateFromWindowLink();
    }

    /** Opens the guide in the start-up window chain and marks it shown, as RateManager's step does. */
    public static void showRateDialogInWindowLinks(String page) {
        RateGuide.getInstance().openRateGuideFromPage(page);
        SpUtil.putBoolean("IS_ALREADY_SHOW_RATE_IN_WINDOW_LINK", true);
    }
}
