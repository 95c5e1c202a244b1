/*
 * Filled by Gson from the place's JSON array by field name, and having no setters, the JSON is its
 * only source of values. packageNameKey serves both as the package to launch and as the key of
 * done marks.
 */
package com.ralbetec.jalnoren.wmrecommend.core.bean;

/** One recommended app, as the place's data (JSON) gives it. */
public class RecommendsBean {

    private String packageNameKey;
    private String appName;
    private String localImagePath;
    /**
     * Package of the market app that the store intent is sent to; empty means any app that handles
     * the intent.
     */
    private String curJumpMarketPackageName;
    private int tag;

    public String getPackageNameKey() {
        return packageNameKey;
    }

    public String getAppName() {
        return appName;
    }

    public String getLocalImagePath() {
        return localImagePath;
    }

    public String getCurJumpMarketPackageName() {
        return curJumpMarketPackageName;
    }

    public int getTag() {
        return tag;
    }
}
