/*
 * Compile-time constants for the purchases plugin's debug flag, build type name and package name.
 */
package com.jalnoren.plugin.googleplaypurchases;

/**
 * Description : 配置内容相关信息
 */
public final class GooglePlayPurchasesConfig {
    public static final boolean DEBUG = false;
    public static final String BUILD_TYPE = "release";
    public static final String PACKAGE_NAME = "com.jalnoren.plugin.googleplaypurchases";
}
