/*
 * Builds its layout in code: a centred vertical column holding an ad container, plus a close
 * button once the ad shows. It shows AdManager's shared welcome unit rather than loading its own.
 */
package com.jalnoren.plugins.ad;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ralbetec.jalnoren.utils.RxBus;

/**
 * The welcome insert: shows the loaded ad with a close button. Closing posts the finish event of
 * the start-up chain; an ad that cannot show posts the break event.
 */
public class WelcomeInsertActivity extends Activity {

    private boolean shown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdManager.WelcomeInsert insert = AdManager.welComeInsert;
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        FrameLayout adContainer = new FrameLayout(this);
        root.addView(adContainer);
        // A null view from show means no ad: the screen posts BREAK and finishes before any
        // content view is set.
        if (insert.unit.show(adContainer) == null) {
            RxBus.get().post(AdManager.WelcomeInsert.BUS_KEY, AdManager.WelcomeInsert.BREAK);
            finish();
            return;
        }
        shown = true;
        Button close = new Button(this);
        close.setText("Close");
        close.setOnClickListener(v -> finish());
        root.addView(close);
        setContentView(root);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Gated by shown, so a screen that failed to show posts no FINISHED after its BREAK, and
        // the unit is destroyed only after a real showing.
        if (shown) {
            AdManager.welComeInsert.unit.destroy();
            RxBus.get().post(AdManager.WelcomeInsert.BUS_KEY, AdManager.WelcomeInsert.FINISHED);
        }
    }
}
