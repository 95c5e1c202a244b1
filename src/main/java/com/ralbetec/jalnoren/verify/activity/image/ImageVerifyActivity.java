/*
 * Shows an image puzzle from the repository: six icons, a hint and a count of targets. A tap on a
 * target fades it, and the tap that reaches the count reports success through the base screen. A
 * tap on any non-target reports a mistake. picked and total hold the puzzle's progress and are
 * reset by every newPuzzle.
 */
package com.ralbetec.jalnoren.verify.activity.image;

import android.widget.ImageView;
import android.widget.TextView;

import com.ralbetec.jalnoren.verify.R;
import com.ralbetec.jalnoren.verify.activity.BaseVerifyActivity;
import com.ralbetec.jalnoren.verify.bean.VerifyItem;
import com.ralbetec.jalnoren.verify.bean.VerifyResult;

import java.util.List;

/** Tap every icon of the two groups the hint names. */
public class ImageVerifyActivity extends BaseVerifyActivity {

    /**
     * Six slots, so the puzzle's item list must hold at least six entries or items.get throws.
     */
    private static final int[] ITEM_IDS = {R.id.verify_item_0, R.id.verify_item_1, R.id.verify_item_2,
            R.id.verify_item_3, R.id.verify_item_4, R.id.verify_item_5};

    /**
     * Targets tapped so far in this puzzle; success fires when it reaches total.
     */
    private int picked;
    private int total;

    @Override
    protected int getLayoutId() {
        return R.layout.verify_image;
    }

    @Override
    protected int getVoiceRes() {
        return R.raw.verify_voice_image;
    }

    @Override
    protected void newPuzzle() {
        VerifyResult result = repository.buildResult();
        picked = 0;
        total = result.getTotal();
        ((TextView) findViewById(R.id.verify_hint)).setText(result.getHint());
        List<VerifyItem> items = result.getItems();
        for (int i = 0; i < ITEM_IDS.length; i++) {
            ImageView view = findViewById(ITEM_IDS[i]);
            VerifyItem item = items.get(i);
            // The icon name is resolved to a drawable of this package at run time.
            view.setImageResource(getResources().getIdentifier(item.icon, "drawable", getPackageName()));
            view.setAlpha(1f);
            // The listener captures this slot's item and view, and each new puzzle replaces the
            // old listeners.
            view.setOnClickListener(v -> onItemClick(item, view));
        }
    }

    private void onItemClick(VerifyItem item, ImageView view) {
        // A second tap on a faded target is ignored, so it neither counts twice nor counts as
        // wrong.
        if (item.picked) {
            return;
        }
        if (!item.target) {
            onWrong();
            return;
        }
        item.picked = true;
        view.setAlpha(0.4f);
        // Example: with total 4, the fourth distinct target tap calls onRight; earlier taps only
        // fade the icon to 0.4.
        if (++picked == total) {
            onRight();
        }
    }
}
