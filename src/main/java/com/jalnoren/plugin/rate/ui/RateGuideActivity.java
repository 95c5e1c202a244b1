/*
 * Builds the rating screen from layout rate_guide_activity and wires its buttons to RateGuide and
 * InAppRateManager. The rate button turns the guide off before asking InAppRateManager for a
 * review, and the screen finishes only when that request's callback runs. The send button ignores
 * text that is blank after trimming. Otherwise it turns the guide off, submits the trimmed text
 * with two null arguments and finishes at once. Close and Back both report onCloseClicked before
 * finishing, and every way out reaches onDestroy.
 */
package com.jalnoren.plugin.rate.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.jalnoren.plugin.rate.R;
import com.jalnoren.plugin.rate.manager.InAppRateManager;
import com.jalnoren.plugin.rate.manager.RateGuide;

import kotlin.Unit;

/**
 * The rating screen: rate in Google Play, or send a written opinion, or close. Rating or sending
 * turns the guide off; leaving the screen ends the rate window.
 */
public class RateGuideActivity extends Activity {

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, RateGuideActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rate_guide_activity);
        findViewById(R.id.rate_guide_close).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.rate_guide_rate).setOnClickListener(v -> {
            RateGuide.getInstance().disableRateGuide();
            new InAppRateManager().requestReview(this, () -> {
                // runOnUiThread makes finish run on the UI thread whichever thread calls the
                // callback; the callback returns Unit because it is a Kotlin function type called
                // from Java.
                runOnUiThread(this::finish);
                return Unit.INSTANCE;
            });
        });
        EditText feedback = findViewById(R.id.rate_guide_feedback);
        findViewById(R.id.rate_guide_send).setOnClickListener(v -> {
            String text = feedback.getText().toString().trim();
            if (text.isEmpty()) {
                return;
            }
            RateGuide.getInstance().disableRateGuide();
            new InAppRateManager().submitFeedback(text, null, null);
            finish();
        });
    }

    /** Back closes the screen as the close button does. */
    @Override
    public void onBackPressed() {
        RateGuide.getInstance().onCloseClicked();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RateGuide.getInstance().finishRateWindow();
    }
}
