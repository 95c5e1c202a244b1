/*
 * Static wrapper for the rate plugin: the checks go to RateManager and the dialog to RateGuide.
 */
package com.jalnoren.plugins.pao;

import com.jalnoren.plugin.rate.manager.RateGuide;
import com.jalnoren.plugin.rate.manager.RateManager;
import com.ralbetec.jalnoren.base.BBHelper;
import com.ralbetec.jalnoren.baseservice.manager.StartProcessManager;

/** The rate plugin's door for the rest of the app. */
public class RatePao {

    public static boolean canShowRate() {
        return RateManager.getInstance().canShowRate();
    }

    public static void showRateDialog(String from) {
        // Empty strings fill RateGuide's other two arguments.
        RateGuide.getInstance().showRateDialog(from, "", "");
    }

    public static boolean canShowRateDialogInWindowLinks() {
        return RateManager.getInstance().canShowRateFromWindowLink();
    }

    /** The chain's rate slot runs the start-up steps: RateManager's step opens the guide once. */
    public static void showRateDialogInWindowLinks(String page) {
        // Runs the start-up steps on BBHelper's current activity, passing null as the second
        // argument.
        StartProcessManager.getInstance().startProcesses(BBHelper.getCurActivity(), null);
    }
}
