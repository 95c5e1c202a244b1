/*
 * The constructor adds three image views to the home layout, hands each to its entry manager and
 * hides them all. It then registers for activity results and creates the start-up chain last.
 * goBackToHomePage, reached at the chain's end, stops listening for chain events, marks the home
 * page as reached and asks each manager to show its entry. From then on, onResume refreshes the
 * purchase entry. onDestroy undoes the chain's and the result manager's registrations.
 */
package com.jalnoren.plugin.magicview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.tasks.Task;
import com.jalnoren.plugin.magicview.customicon.GoogleCustomIconManager;
import com.jalnoren.plugin.magicview.purchases.PurchaseEntryManager;
import com.jalnoren.plugin.magicview.startwindowslinks.StartWindowsLinksManager;
import com.jalnoren.plugin.magicview.subscribe.SubscribeEntryManager;
import com.jalnoren.widget.image.BBImageView;
import com.ralbetec.jalnoren.baseservice.BBActivityResultManager;
import com.superdo.magina.autolayout.AutoLayout;

/**
 * The home screen's plugin: puts the remove-ads, subscribe and pushed-icon entries on the home
 * layout and runs the start-up window chain; the entries show once the chain reaches the home page.
 */
public class PluginMagicView implements BBActivityResultManager.OnActivityResultListener {

    /** Request code of the parental verify in front of the pushed icon's link. */
    public static final int REQUEST_VERIFY_PUSH_ICON = 8122;
    /** When the chain last reached the home page (ms). */
    public static long initMagicViewTime;

    private final PurchaseEntryManager purchaseEntryManager;
    private final SubscribeEntryManager subscribeEntryManager;
    private final GoogleCustomIconManager customIconManager;
    private final StartWindowsLinksManager startWindowsLinksManager;
    /**
     * False until goBackToHomePage, so onResume leaves the purchase entry alone while the start-up
     * chain runs.
     */
    private boolean onHomePage;

    /** The start-up chain waits for the update-info request (null: none asked). */
    public PluginMagicView(ViewGroup homeLayout, Task<?> updateInfo) {
        Context context = homeLayout.getContext();
        ImageView purchaseView = new ImageView(context);
        // Sizes are in AutoLayout units: 200 by 100 at top right for purchase, wrap width by 100
        // at top left for subscribe, and a 120 square at bottom right for the icon. These are
        // RelativeLayout rules, so they align only if homeLayout is a RelativeLayout.
        homeLayout.addView(purchaseView, entryParams(200, 100, RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_PARENT_TOP));
        BBImageView subscribeView = new BBImageView(context);
        homeLayout.addView(subscribeView, entryParams(ViewGroup.LayoutParams.WRAP_CONTENT, 100, RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_PARENT_TOP));
        ImageView iconView = new ImageView(context);
        homeLayout.addView(iconView, entryParams(120, 120, RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_PARENT_BOTTOM));

        purchaseEntryManager = new PurchaseEntryManager(purchaseView);
        subscribeEntryManager = new SubscribeEntryManager(subscribeView);
        customIconManager = new GoogleCustomIconManager(iconView);
        // The entries wait behind the start-up windows.
        purchaseEntryManager.hideEntry();
        subscribeEntryManager.hideEntry();
        customIconManager.hideIcon();
        BBActivityResultManager.getInstance().register(this);
        startWindowsLinksManager = new StartWindowsLinksManager(this, updateInfo);
    }

    /** Layout params in AutoLayout units (WRAP_CONTENT kept), aligned to the given parent edges. */
    private static RelativeLayout.LayoutParams entryParams(int width, int height, int... rules) {
        // Only positive widths are scaled, so WRAP_CONTENT and MATCH_PARENT pass through
        // unchanged, while height is always scaled. For example, at a unit size of 1.5, width 200
        // becomes 300 px.
        float unit = AutoLayout.getUnitSize();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                width > 0 ? Math.round(width * unit) : width, Math.round(height * unit));
        // addRule with one argument anchors the rule to TRUE, which parent-alignment rules need.
        for (int rule : rules) {
            params.addRule(rule);
        }
        return params;
    }

    /** The start-up chain is done: the home page shows its entries. */
    public void goBackToHomePage() {
        startWindowsLinksManager.unregisterEventBus();
        onHomePage = true;
        purchaseEntryManager.refresh();
        subscribeEntryManager.showEntry();
        customIconManager.requestShow();
    }

    /** Back on the home page: the purchase state may have changed. */
    public void onResume() {
        if (onHomePage) {
            purchaseEntryManager.refresh();
        }
    }

    /** A passed parental verify of the pushed icon opens its link. */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Only resultCode 1 with this request code opens the link; any other result is ignored.
        if (requestCode == REQUEST_VERIFY_PUSH_ICON && resultCode == 1) {
            customIconManager.openIconUrl();
        }
    }

    /** The home activity is gone: the chain and the verify result stop being heard. */
    public void onDestroy() {
        // The chain's unregister also runs in goBackToHomePage, so it may run twice.
        startWindowsLinksManager.unregisterEventBus();
        BBActivityResultManager.getInstance().unregister(this);
    }
}
