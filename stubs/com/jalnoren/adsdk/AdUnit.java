package com.jalnoren.adsdk;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the outside ad SDK: one ad unit per placement. No ad network exists here, so a unit
 * loads only an ad that a test handed over with {@link #offer} or, failing that, the text a run
 * sets as the system property "adsdk.offer" (every load of every placement fills then); it shows
 * that ad's text as a view in the given container.
 */
public class AdUnit {

    private static final Map<String, String> offers = new HashMap<>();

    /** Makes one ad available to the next load of the placement. */
    public static synchronized void offer(String placement, String adText) {
        offers.put(placement, adText);
    }

    private final String placement;
    private String ad;
    private View view;

    public AdUnit(String placement) {
        this.placement = placement;
    }

    /** @return true when an ad was loaded (no fill otherwise). */
    public boolean load() {
        synchronized (AdUnit.class) {
            String offered = offers.containsKey(placement) ? offers.remove(placement) : System.getProperty("adsdk.offer");
            if (offered != null) {
                ad = offered;
            }
        }
        return ad != null;
    }

    public boolean isLoaded() {
        return ad != null;
    }

    /** Shows the loaded ad in the container (once per load); null when none is loaded. */
    public View show(ViewGroup container) {
        if (ad == null) {
            return null;
        }
        TextView adView = new TextView(container.getContext());
        adView.setText(ad);
        container.addView(adView);
        view = adView;
        ad = null;
        return adView;
    }

    /** Removes the shown ad. */
    public void destroy() {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view = null;
    }
}
