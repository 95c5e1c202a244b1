/*
 * Base activity for a verify screen: onCreate reads the extras, sets orientation and layout, fills
 * the title, wires the close button and shows the first puzzle, and subclasses call onRight or
 * onWrong after each answer. Both paths end in finishWith, which sets the activity result and
 * reports the same code to ResultManager, while the lock itself is decided by VerifyConfig across
 * screens.
 */
package com.ralbetec.jalnoren.verify.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.ralbetec.jalnoren.verify.R;
import com.ralbetec.jalnoren.verify.base.analytics.Analytics;
import com.ralbetec.jalnoren.verify.base.config.VerifyConfig;
import com.ralbetec.jalnoren.verify.base.result.ResultManager;
import com.ralbetec.jalnoren.verify.base.utils.ToastUtils;
import com.ralbetec.jalnoren.verify.bean.VerifyTitle;
import com.ralbetec.jalnoren.verify.repository.VerifyRepositoryImpl;
import com.ralbetec.jalnoren.verify.utils.SoundPlayer;

/**
 * What the verify screens share: the extras, the title, the close button, the voice prompt, and
 * the outcome of an answer (pass 1, fail 0, cancel -1) to ResultManager and as the activity result.
 */
public abstract class BaseVerifyActivity extends Activity {

    protected VerifyRepositoryImpl repository;
    protected int requestCode;
    protected int titleKind;
    protected int verifyType;
    protected boolean requestVoice;
    /** Wrong answers on this screen. */
    protected int errorTimes;

    protected abstract int getLayoutId();

    protected abstract int getVoiceRes();

    /** Shows a new puzzle. */
    protected abstract void newPuzzle();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Missing extras default to request code 0, title kind 0, type 3 and no voice; a missing
        // IS_VERTICAL gives sensor landscape.
        requestCode = intent.getIntExtra("REQUEST_CODE", 0);
        titleKind = intent.getIntExtra("TITLE_KIND", 0);
        verifyType = intent.getIntExtra("VERIFY_TYPE", 3);
        requestVoice = intent.getBooleanExtra("REQUEST_VOICE", false);
        setRequestedOrientation(intent.getBooleanExtra("IS_VERTICAL", false)
                ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        // The layout must be set before the findViewById calls below.
        setContentView(getLayoutId());

        repository = new VerifyRepositoryImpl(getApplication());
        VerifyTitle verifyTitle = repository.buildTitle(titleKind);
        // A missing or empty TITLE extra falls back to the title resource chosen by title kind.
        String title = intent.getStringExtra("TITLE");
        ((TextView) findViewById(R.id.verify_title)).setText(TextUtils.isEmpty(title) ? getString(verifyTitle.title) : title);
        ((TextView) findViewById(R.id.verify_subtitle)).setText(verifyTitle.subtitle);
        // Closing goes through onBackPressed, so it is reported and finished as a cancel.
        findViewById(R.id.verify_close).setOnClickListener(v -> onBackPressed());
        // The first puzzle is shown before the show event, which therefore always reports an error
        // count of 0.
        newPuzzle();
        Analytics.get().onVerifyShow(verifyType, requestCode, errorTimes);
        Analytics.get().viewActivating(getClass().getSimpleName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Played on every resume and stopped on every pause, so the prompt restarts each time the
        // screen returns.
        if (requestVoice) {
            SoundPlayer.getInstance().playResource(getVoiceRes(), getApplicationContext());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (requestVoice) {
            SoundPlayer.getInstance().stop();
        }
    }

    @Override
    public void onBackPressed() {
        Analytics.get().onCancel(verifyType, requestCode, errorTimes);
        finishWith(-1);
    }

    protected void onRight() {
        VerifyConfig.get().pass();
        Analytics.get().onClickRight(verifyType, requestCode, errorTimes);
        Analytics.get().onVerifySuccess(verifyType, requestCode, errorTimes);
        // Inclusive range: title kind 4 also reports the traffic event, 7 does not.
        if (titleKind >= 3 && titleKind <= 6) {
            // the kinds with the mobile-data titles
            Analytics.get().trafficVerifySuccess();
        }
        finishWith(1);
    }

    /** A wrong answer: a new puzzle, or after too many the lock, its toast and a fail. */
    protected void onWrong() {
        // Incremented first, so the first wrong answer is reported as 1.
        errorTimes++;
        boolean locked = VerifyConfig.get().addError();
        Analytics.get().onClickError(verifyType, requestCode, errorTimes);
        if (locked) {
            Analytics.get().onLock(verifyType, requestCode, errorTimes);
            ToastUtils.showLong(getApplicationContext(), R.string.verify_google_check_error_2_much);
            finishWith(0);
        } else {
            newPuzzle();
        }
    }

    private void finishWith(int resultCode) {
        // setResult must precede finish for the calling activity to receive the code;
        // ResultManager gets the same code with no data.
        setResult(resultCode);
        ResultManager.get().onResult(requestCode, resultCode, null);
        finish();
    }
}
