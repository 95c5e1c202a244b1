/*
 * start launches the guide from the application context, which is why it adds
 * FLAG_ACTIVITY_NEW_TASK, and passes the orientation, app key, name, place id and code as extras.
 * onCreate fixes the orientation, fills the tip text with the app name and makes the close button
 * finish the activity. It then records a show with MarketTipShowChecker and logs the other extras.
 * The show is recorded on every onCreate, so a re-created activity counts again.
 */
package com.jalnoren.plugin.markettip.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.TextView;

import com.jalnoren.app.App;
import com.jalnoren.plugin.markettip.manager.MarketTipShowChecker;
import com.ralbetec.jalnoren.photograph.R;

/** The "open in Google Play" guide for a recommended app; each show is recorded for the gate. */
public class MarketTipsActivity extends Activity {

    private static final String EXTRA_PORTRAIT = "portrait";
    private static final String EXTRA_APP_KEY = "appKey";
    private static final String EXTRA_APP_NAME = "appName";
    private static final String EXTRA_PLACE_ID = "placeId";
    private static final String EXTRA_CODE = "code";

    public static void start(boolean portrait, String appKey, String appName, String placeId, String code) {
        Intent intent = new Intent(App.get(), MarketTipsActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(EXTRA_PORTRAIT, portrait)
                .putExtra(EXTRA_APP_KEY, appKey)
                .putExtra(EXTRA_APP_NAME, appName)
                .putExtra(EXTRA_PLACE_ID, placeId)
                .putExtra(EXTRA_CODE, code);
        App.get().startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Portrait is the default when the extra is missing; the sensor variants still allow the
        // flipped side of the chosen orientation.
        setRequestedOrientation(intent.getBooleanExtra(EXTRA_PORTRAIT, true)
                ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        setContentView(R.layout.market_tips_activity);
        String appName = intent.getStringExtra(EXTRA_APP_NAME);
        ((TextView) findViewById(R.id.market_tip_text)).setText(getString(R.string.market_tip, appName));
        findViewById(R.id.market_tip_close).setOnClickListener(v -> finish());
        // Recorded here rather than in start, so only a guide that actually reaches onCreate
        // counts for MarketTipShowChecker.
        MarketTipShowChecker.getInstance().recordShowTime();
        MarketTipShowChecker.logDebug("展示引导 " + intent.getStringExtra(EXTRA_APP_KEY) + " place "
                + intent.getStringExtra(EXTRA_PLACE_ID) + " " + intent.getStringExtra(EXTRA_CODE));
    }
}
