/*
 * A plain mutable item filled through setters. NineLogoGrid reads localImagePath back to open the
 * logo as an asset, and NineLogoPresenterImpl reads appKey back to pass it on when the item is
 * tapped.
 */
package com.jalnoren.bean;

/** One item of the nine-logo screen: a recommended app and its logo. */
public class WeMediaData {

    private String appKey;
    private String localImagePath;
    private String jumpMarketPackageName;
    private String tag;
    private boolean cancel;

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getLocalImagePath() {
        return localImagePath;
    }

    /**
     * This is a path inside the app's assets, not on the file system, because NineLogoGrid opens
     * it through getAssets().open.
     */
    public void setLocalImagePath(String localImagePath) {
        this.localImagePath = localImagePath;
    }

    public void setJumpMarketPackageName(String jumpMarketPackageName) {
        this.jumpMarketPackageName = jumpMarketPackageName;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public boolean isCancel() {
        return cancel;
    }
}
