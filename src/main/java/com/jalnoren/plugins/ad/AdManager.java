/*
 * Holds the app's two ad entry points as shared static instances: banners and the welcome insert
 * of the start-up chain. The welcome insert preloads one AdUnit, answers whether it is loaded, and
 * opens WelcomeInsertActivity. The start-up chain learns the outcome on the RxBus key
 * StartWindowsLinksManger. It gets the break value when the insert cannot open, or the finish
 * value posted later by WelcomeInsertActivity.
 */
package com.jalnoren.plugins.ad;

import android.app.Activity;
import android.content.Intent;

import com.jalnoren.adsdk.AdUnit;
import com.jalnoren.app.App;
import com.jalnoren.plugins.pao.RemoveAdsPao;
import com.ralbetec.jalnoren.utils.RxBus;

/** The app's ads over the ad SDK: banners and the welcome insert of the start-up chain. */
public class AdManager {

    public static final Banner banner = new Banner();
    public static final WelcomeInsert welComeInsert = new WelcomeInsert();

    /** Banners: after a purchase every banner goes; the app places no banner yet. */
    public static class Banner {
        public void removeAllBanner() {
        }
    }

    public static class WelcomeInsert {
        /**
         * The key and both values must match what the start-up chain's listener expects;
         * JalnorenUpdatePao posts on the same key.
         */
        static final String BUS_KEY = "StartWindowsLinksManger";
        static final String FINISHED = "finish_welcome_insert_window";
        static final String BREAK = "break_welcome_insert_window";

        /**
         * Package-visible so that WelcomeInsertActivity shows and destroys this same unit.
         */
        final AdUnit unit = new AdUnit("welcome_insert");

        /** Preloads the insert; App.onCreate calls it. Once ads are removed (needShowAdView false) it neither loads nor counts as loaded. */
        public boolean load() {
            return RemoveAdsPao.INSTANCE.needShowAdView() && unit.load();
        }

        public boolean isAdWelcomeInsertLoaded() {
            return RemoveAdsPao.INSTANCE.needShowAdView() && unit.isLoaded();
        }

        /** Opens the insert screen; when it cannot show, the chain gets the break event. */
        public void showWelcomeInsertActivity() {
            Activity activity = App.get().getCurAct();
            // Only unit.isLoaded is checked here, not needShowAdView as in
            // isAdWelcomeInsertLoaded.
            if (activity == null || !unit.isLoaded()) {
                RxBus.get().post(BUS_KEY, BREAK);
                return;
            }
            activity.startActivity(new Intent(activity, WelcomeInsertActivity.class));
        }
    }
}
