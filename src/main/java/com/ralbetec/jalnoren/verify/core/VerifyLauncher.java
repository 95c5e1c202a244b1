/*
 * Holds one verify request and turns it into either a started verify screen or an immediate
 * answer. Callers fill a Builder, call build and then launch. launch first consults VerifyConfig
 * and may answer the OnVerifyResult at once; otherwise it hands the callback to ResultManager,
 * registers the shared VerifyAnalyticsListener and posts an Intent whose extras mirror the fields.
 * The fields are public and launch reads them at call time, so changes made between build and
 * launch take effect. Result code 1 is sent when verification is skipped, and 0 when it is refused
 * or fails.
 */
package com.ralbetec.jalnoren.verify.core;

import android.app.Activity;
import android.content.Intent;

import com.ralbetec.jalnoren.base.BBHelper;
import com.ralbetec.jalnoren.baseservice.module.IVerifyForm;
import com.ralbetec.jalnoren.verify.R;
import com.ralbetec.jalnoren.verify.activity.image.ImageVerifyActivity;
import com.ralbetec.jalnoren.verify.activity.multi.MultiVerifyActivity;
import com.ralbetec.jalnoren.verify.activity.multi.inland.InLandMultiVerifyActivity;
import com.ralbetec.jalnoren.verify.base.analytics.Analytics;
import com.ralbetec.jalnoren.verify.base.config.VerifyConfig;
import com.ralbetec.jalnoren.verify.base.result.ResultManager;
import com.ralbetec.jalnoren.verify.base.utils.ThreadUtils;
import com.ralbetec.jalnoren.verify.base.utils.ToastUtils;
import com.ralbetec.jalnoren.verify.imp.VerifyAnalyticsListener;

public class VerifyLauncher {

    public String title;
    public String place;
    public int requestCode;
    public boolean isGoogle;
    public boolean vertical;
    public boolean closeRotate;
    public int titleKind;
    public int verifyType;
    public boolean requestVoice;
    public boolean forceShow;
    public String extra;
    public Activity activity;
    public IVerifyForm.OnVerifyResult result;


    public VerifyLauncher(Activity activity, String title, String place, int titleKind,
                           int verifyType, int requestCode, boolean isGoogle,
                           boolean vertical, boolean closeRotate, boolean forceShow,
                           boolean requestVoice, String extra
            , IVerifyForm.OnVerifyResult result) {
        this.title = title;
        this.place = place;
        this.requestCode = requestCode;
        this.isGoogle = isGoogle;
        this.vertical = vertical;
        this.closeRotate = closeRotate;
        this.titleKind = titleKind;
        this.verifyType = verifyType;
        this.forceShow = forceShow;
        this.requestVoice = requestVoice;
        this.extra = extra;
        this.activity = activity;
        // Swaps a null callback for a no-op lambda so launch can call result in every branch
        // without a null check.
        this.result = result != null ? result : (code, resultCode, data) -> { };
    }

    // Picks the verify screen for the given verify type; unknown types fall back to the image verify.
    public final Class getActivityClass(int verifyType) {
        // For example, the Builder default of 3, like any value other than 1 or 2, lands on
        // ImageVerifyActivity.
        switch (verifyType) {
            case 1:
                return MultiVerifyActivity.class;
            case 2:
                return InLandMultiVerifyActivity.class;
            default:
                return ImageVerifyActivity.class;
        }
    }

    public boolean launch() {
        try {
            // The checks run in a fixed order. An isOnce of false refuses the request before the
            // lock is looked at, and a lock refuses it even when forceShow is set. Both answer
            // with code 0 and return false.
            if (!VerifyConfig.get().isOnce()) {
                result.onVerifyResult(requestCode, 0, null);
                return  false;
            }
            if (VerifyConfig.get().isLock()) {
                result.onVerifyResult(requestCode, 0, null);
                // If activity is null, this dereference throws, and the catch below reports code 0
                // instead.
                ToastUtils.showLong(activity.getApplicationContext(), R.string.verify_google_check_error_2_much);
                return false;
            }
            // The skip path answers code 1 and returns true without showing any screen; forceShow
            // is the only way past it.
            if (VerifyConfig.get().avoidVerify() && !forceShow) {
                result.onVerifyResult(requestCode, 1, null);
                return true;
            }
            // The callback is handed to ResultManager here, before anything is posted. The skip
            // and refuse branches above call it directly instead.
            ResultManager.get().setOnVerifyResult(result);

            VerifyAnalyticsListener listener = VerifyAnalyticsListener.getInstance();
            Analytics.get().register(listener);

            // Each field is copied under its own string key. Title may be null when the request
            // came through the argument overloads of VerifyFormModule.
            Intent intent = new Intent(activity, getActivityClass(verifyType));
            intent.putExtra("TITLE", title);
            intent.putExtra("PLACE", place);
            intent.putExtra("IS_VERTICAL", vertical);
            intent.putExtra("CLOSE_ROTATE", closeRotate);
            intent.putExtra("REQUEST_CODE", requestCode);
            intent.putExtra("IS_GOOGLE", isGoogle);
            intent.putExtra("FORCE_SHOW", forceShow);
            intent.putExtra("TITLE_KIND", titleKind);
            intent.putExtra("VERIFY_TYPE", verifyType);
            intent.putExtra("REQUEST_VOICE", requestVoice);
            intent.putExtra("REQUEST_EXTRA", extra);
            listener.setLastPlace(place);

            // Starting the screen is handed to ThreadUtils.postTaskSafely, so the true returned
            // below means the start was handed off, not that the screen is already showing.
            ThreadUtils.postTaskSafely(new Runnable() {
                @Override
                public void run() {
                    if (activity == null) {
                        // Without an activity, the screen is started from the application context,
                        // so no onActivityResult with requestCode reaches a caller.
                        BBHelper.getAppContext().startActivity(intent);
                    } else {
                        activity.startActivityForResult(intent, requestCode);
                    }
                }
            });
            return true;
        } catch (Exception e) {
            // Any failure is reported as code 0 through ResultManager, and launch returns false.
            ResultManager.get().onResult(requestCode, 0, null);
            e.printStackTrace();
            return false;
        }
    }


    /**
     * The defaults are: not vertical, closeRotate and requestVoice on, titleKind 0, verifyType 3
     * and forceShow off. The strings, activity and result start as null.
     */
    public static class Builder {
        public String title;
        public String place;
        public int requestCode;
        public boolean isGoogle;
        public boolean vertical = false;
        public boolean closeRotate = true;
        public boolean requestVoice = true;
        public int titleKind = 0;
        public int verifyType = 3;
        public boolean forceShow = false;
        public Activity activity;
        public IVerifyForm.OnVerifyResult result;
        public String extra;


        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setPlace(String place) {
            this.place = place;
            return this;
        }

        public Builder setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public Builder setGoogle(boolean isGoogle) {
            this.isGoogle = isGoogle;
            return this;
        }

        public Builder setVertical(boolean vertical) {
            this.vertical = vertical;
            return this;
        }

        public Builder setCloseRotate(boolean closeRotate) {
            this.closeRotate = closeRotate;
            return this;
        }

        public Builder setTitleKind(int titleKind) {
            this.titleKind = titleKind;
            return this;
        }

        public Builder setVerifyType(int verifyType) {
            this.verifyType = verifyType;
            return this;
        }

        public Builder setForceShow(boolean forceShow) {
            this.forceShow = forceShow;
            return this;
        }

        public Builder setRequestVoice(boolean requestVoice) {
            this.requestVoice = requestVoice;
            return this;
        }

        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setResult(IVerifyForm.OnVerifyResult result) {
            this.result = result;
            return this;
        }

        public Builder setExtra(String extra) {
            this.extra = extra;
            return this;
        }

        public VerifyLauncher build() {
            // Passes every field unchanged; the null-callback substitution happens in the
            // constructor.
            return new VerifyLauncher(activity,title, place, titleKind, verifyType, requestCode, isGoogle,
                    vertical, closeRotate, forceShow, requestVoice, extra, result);
        }
    }


    public static int getRequestCode(VerifyLauncher launcher) {
        return launcher.requestCode;
    }

    public static Activity getActivity(VerifyLauncher launcher){
        return launcher.activity;
    }
}
