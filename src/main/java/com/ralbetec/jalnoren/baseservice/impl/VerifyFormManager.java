/*
 * Looks up the verify module by name in ModuleManager, casts its implementation to IVerifyForm and
 * forwards a Builder of options to it. Both static methods resolve the module on every call, so a
 * module registered later is picked up without any reset. Builder is a plain mutable holder whose
 * setters return the same instance for chaining; verifyType starts at 3 and requestVoice at true.
 */
package com.ralbetec.jalnoren.baseservice.impl;

import android.app.Activity;

import com.ralbetec.jalnoren.base.BBModule;
import com.ralbetec.jalnoren.base.ModuleManager;
import com.ralbetec.jalnoren.baseservice.module.IVerifyForm;

/** Opens the parental verify through the module registered as "SDK_VerifyFormManager". */
public class VerifyFormManager {

    /**
     * Must equal the name the module was registered under; a mismatch makes getVerifyForm return
     * null and showVerify return false.
     */
    public static final String MODULE_NAME = "SDK_VerifyFormManager";

    /** The registered verify module, or null. */
    public static IVerifyForm getVerifyForm() {
        BBModule<?> module = ModuleManager.getModule(MODULE_NAME);
        // The cast fails with ClassCastException if something other than an IVerifyForm was
        // registered under this name.
        return module == null ? null : (IVerifyForm) module.getModuleImpl();
    }

    /** False when no verify module is registered or the verify does not open. */
    public static boolean showVerify(Activity activity, Builder builder) {
        IVerifyForm form = getVerifyForm();
        // Short-circuits on a null form, so a missing module reads as not shown rather than
        // throwing.
        return form != null && form.showVerify(activity, builder);
    }

    /**
     * Passed whole to IVerifyForm.showVerify; one instance keeps the last values set, so reusing
     * it carries earlier options into the next call.
     */
    public static class Builder {
        private int titleKind;
        private String title;
        private int verifyType = 3;
        private int requestCode;
        private boolean vertical;
        private IVerifyForm.OnVerifyResult result;
        private String extra;
        private boolean forceShow;
        private boolean requestVoice = true;
        private String place;

        public int getTitleKind() {
            return titleKind;
        }

        public Builder setTitleKind(int titleKind) {
            this.titleKind = titleKind;
            return this;
        }

        public String getTitle() {
            return title;
        }

        public int getVerifyType() {
            return verifyType;
        }

        public Builder setVerifyType(int verifyType) {
            this.verifyType = verifyType;
            return this;
        }

        public int getRequestCode() {
            return requestCode;
        }

        public Builder setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public boolean isVertical() {
            return vertical;
        }

        public IVerifyForm.OnVerifyResult getResult() {
            return result;
        }

        public Builder setResult(IVerifyForm.OnVerifyResult result) {
            this.result = result;
            return this;
        }

        public String getExtra() {
            return extra;
        }

        public boolean isForceShow() {
            return forceShow;
        }

        public boolean isRequestVoice() {
            return requestVoice;
        }

        public String getPlace() {
            return place;
        }

        public Builder setPlace(String place) {
            this.place = place;
            return this;
        }
    }
}
