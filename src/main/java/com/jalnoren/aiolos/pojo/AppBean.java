/*
 * Immutable app description: all five values are fixed by the constructor and there are no
 * setters. A change of init data therefore needs a new bean, which AppInfoProvider.build makes.
 */
package com.jalnoren.aiolos.pojo;

/**
 * The app block of an event upload.
 */
public class AppBean {
    private final String packageName;
    private final String appVersion;
    private final String versionCode;
    private final String sdkVersion;
    /** The init data the server returned (DataCache), as it stood when the block was built. */
    private final String initData;

    public AppBean(String packageName, String appVersion, String versionCode, String sdkVersion, String initData) {
        this.packageName = packageName;
        this.appVersion = appVersion;
        this.versionCode = versionCode;
        this.sdkVersion = sdkVersion;
        this.initData = initData;
    }
}
