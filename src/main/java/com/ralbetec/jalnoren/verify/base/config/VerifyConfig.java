/*
 * Keeps the verify state in one private SharedPreferences file so it survives restarts: the run of
 * wrong answers, when a lock began, when the last pass happened, and a traffic flag. addError and
 * pass write after each answer. isLock and avoidVerify compare the stored times with the clock,
 * and isOnce checks the screen on top.
 */
package com.ralbetec.jalnoren.verify.base.config;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.ralbetec.jalnoren.base.BBHelper;
import com.ralbetec.jalnoren.verify.activity.BaseVerifyActivity;

/** The verify state kept across launches: wrong answers, the lock, the last pass, the traffic limit. */
public class VerifyConfig {

    public static final String PREFS = "verify_config";
    public static final String KEY_ERRORS = "errors";
    public static final String KEY_LOCK_TIME = "lock_time";
    public static final String KEY_LAST_PASS = "last_pass";
    public static final String KEY_LIMIT_TRAFFIC = "limit_traffic";
    /** Wrong answers in a row that lock the verify. */
    public static final int MAX_ERRORS = 3;
    /**
     * Five minutes, or 300000 ms.
     */
    public static final long LOCK_MILLIS = 5 * 60 * 1000L;
    /** After a pass, verifies that are not forced are skipped for this long. */
    public static final long AVOID_MILLIS = 60 * 1000L;

    private static final VerifyConfig INSTANCE = new VerifyConfig();

    public static VerifyConfig get() {
        return INSTANCE;
    }

    /**
     * The preferences are fetched on every call rather than held, and every write uses apply, so
     * it is committed asynchronously.
     */
    private SharedPreferences sp() {
        return BBHelper.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** One verify at once: false while a verify screen that is not finishing is on top. */
    public boolean isOnce() {
        Activity top = BBHelper.getCurActivity();
        // With no current activity the instanceof test fails, so the answer is true.
        return !(top instanceof BaseVerifyActivity) || top.isFinishing();
    }

    public boolean isLock() {
        long lockTime = sp().getLong(KEY_LOCK_TIME, 0);
        // A stored 0 means never locked. Example: locked at T, a check at T+299999 ms is still
        // locked, and one at T+300000 is not.
        return lockTime > 0 && System.currentTimeMillis() - lockTime < LOCK_MILLIS;
    }

    public boolean avoidVerify() {
        long lastPass = sp().getLong(KEY_LAST_PASS, 0);
        // Same rule with 60000 ms: a pass at T skips verifies until T+59999.
        return lastPass > 0 && System.currentTimeMillis() - lastPass < AVOID_MILLIS;
    }

    public boolean isLimitTraffic() {
        return sp().getBoolean(KEY_LIMIT_TRAFFIC, false);
    }

    public void setLimitTraffic(boolean limit) {
        sp().edit().putBoolean(KEY_LIMIT_TRAFFIC, limit).apply();
    }

    public int getErrorTimes() {
        return sp().getInt(KEY_ERRORS, 0);
    }

    /** Counts a wrong answer; the MAX_ERRORS-th locks the verify and starts the count anew. Returns whether it locked. */
    public boolean addError() {
        // Example: with 2 stored, this call makes 3, which locks and stores 0, so the next wrong
        // answer after the lock starts again from 1.
        int errors = getErrorTimes() + 1;
        if (errors >= MAX_ERRORS) {
            sp().edit().putInt(KEY_ERRORS, 0).putLong(KEY_LOCK_TIME, System.currentTimeMillis()).apply();
            return true;
        }
        sp().edit().putInt(KEY_ERRORS, errors).apply();
        return false;
    }

    public void pass() {
        // A pass clears the wrong-answer run, so errors before a pass never add up with errors
        // after it.
        sp().edit().putInt(KEY_ERRORS, 0).putLong(KEY_LAST_PASS, System.currentTimeMillis()).apply();
    }
}
