/*
 * Exposes the verify screen through the IVerifyForm module interface as one shared instance. Every
 * showVerify overload copies its arguments into a VerifyLauncher.Builder and returns what launch
 * returns, so the chosen screen, the callback handling and any early refusal all come from
 * VerifyLauncher. The shorter overloads delegate down to the nine-argument form, which sets
 * forceShow and isPortrait to false and extra to an empty string when they are not given. The
 * remaining members describe the module to the BBModule framework with fixed values.
 */
package com.ralbetec.jalnoren.verify.core;

import android.app.Activity;

import com.ralbetec.jalnoren.base.BBModule;
import com.ralbetec.jalnoren.baseservice.impl.VerifyFormManager;
import com.ralbetec.jalnoren.baseservice.module.IVerifyForm;

public class VerifyFormModule extends BBModule<IVerifyForm> implements IVerifyForm {

    /**
     * Created lazily by getInstance and volatile, so the double-checked locking there never hands
     * out a half-built object.
     */
    public static volatile VerifyFormModule instance;


    @Override
    public boolean showVerify(Activity activity, int verifyType, int titleKind, int requestCode, String place) {
        // This eight-argument call resolves to the overload taking OnVerifyResult, so result is
        // null here and VerifyLauncher swaps in a no-op callback.
        return showVerify(activity, verifyType, titleKind, requestCode, place, false, false, null);
    }

    @Override
    public boolean showVerify(Activity activity, int verifyType, int titleKind, int requestCode, String place, OnVerifyResult result) {
        return showVerify(activity, verifyType, titleKind, requestCode, place, false, false, "", result);
    }

    @Override
    public boolean showVerify(Activity activity, int verifyType, int titleKind, int requestCode, String place, boolean forceShow) {
        return showVerify(activity, verifyType, titleKind, requestCode, place, forceShow,false,"",null);
    }

    @Override
    public boolean showVerify(Activity activity, int verifyType, int titleKind, int requestCode, String place, boolean forceShow, boolean isPortrait, OnVerifyResult result) {
        return  showVerify(activity, verifyType, titleKind, requestCode, place, forceShow, isPortrait, "", result);
    }

    @Override
    public boolean showVerify(Activity activity, int verifyType, int titleKind, int requestCode, String place, boolean forceShow, boolean isPortrait, String extra, OnVerifyResult result) {
        // Title is left unset, and requestVoice keeps the builder default of true. closeRotate is
        // forced to false instead of the builder default of true.
        final VerifyLauncher.Builder builder = new VerifyLauncher.Builder();
        builder.setTitleKind(titleKind)
                .setExtra(extra)
                .setActivity(activity)
                .setVerifyType(verifyType)
                .setRequestCode(requestCode)
                .setVertical(isPortrait)
                .setResult(result)
                .setCloseRotate(false)
                .setPlace(place)
                .setForceShow(forceShow);
        return builder.build().launch();
    }

    @Override
    public boolean showVerify(Activity activity, VerifyFormManager.Builder builder) {

        final VerifyLauncher.Builder verifyBuilder = new VerifyLauncher.Builder();
        // Unlike the argument overloads, this one copies title and requestVoice. isGoogle is not
        // copied, so it stays false.
        verifyBuilder.setTitleKind(builder.getTitleKind())
                .setTitle(builder.getTitle())
                .setActivity(activity)
                .setVerifyType(builder.getVerifyType())
                .setRequestCode(builder.getRequestCode())
                .setVertical(builder.isVertical())
                .setResult(builder.getResult())
                .setCloseRotate(false)
                .setExtra(builder.getExtra())
                .setForceShow(builder.isForceShow())
                .setRequestVoice(builder.isRequestVoice())
                .setPlace(builder.getPlace());
        return verifyBuilder.build().launch();
    }


    public static VerifyFormModule getInstance() {
        if (instance == null) {
            synchronized (VerifyFormModule.class) {
                if (instance == null) {
                    instance = new VerifyFormModule();
                }
            }
        }
        return instance;
    }

    @Override
    public IVerifyForm getModuleImpl() {
        // Returns the same shared object as getInstance and creates it on the first call.
        return getInstance();
    }

    @Override
    public String getModuleName() {
        return "SDK_VerifyFormManager";
    }

    @Override
    public String getVersionName() {
        return "3.1.0";
    }

    @Override
    public int getVersionCode() {
        return 30102;
    }


    @Override
    public String[] listDependencies() {
        return new String[0];
    }

    @Override
    public String desc() {
        return "";
    }

    @Override
    public void release() {

    }

}
