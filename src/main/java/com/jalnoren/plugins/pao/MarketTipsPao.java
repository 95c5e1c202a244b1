/*
 * Static wrapper for the market-tip plugin: the show check goes to MarketTipShowChecker and
 * showing opens MarketTipsActivity.
 */
package com.jalnoren.plugins.pao;

import android.content.res.Configuration;

import com.jalnoren.app.App;
import com.jalnoren.plugin.markettip.manager.MarketTipShowChecker;
import com.jalnoren.plugin.markettip.ui.MarketTipsActivity;

/** Door of the market-tip plugin. */
public class MarketTipsPao {

    public static boolean canShow(String appKey) {
        return MarketTipShowChecker.getInstance().shouldShow(appKey);
    }

    /** Shows the tip in the app's current orientation. */
    public static void show(String appKey, String appName, String placeId, String code) {
        // Any orientation other than landscape, including an undefined one, counts as portrait.
        boolean portrait = App.get().getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
        MarketTipsActivity.start(portrait, appKey, appName, placeId, code);
    }
}
