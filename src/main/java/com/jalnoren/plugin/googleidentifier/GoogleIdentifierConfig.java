/*
 * Compile-time constants for this plugin's debug flag, build type name and package name.
 */
package com.jalnoren.plugin.googleidentifier;

/**
 * Description : 配置内容相关信息
 */
public final class GoogleIdentifierConfig {
    public static final boolean DEBUG = false;
    public static final String BUILD_TYPE = "release";
    public static final String PACKAGE_NAME = "com.jalnoren.plugin.googleidentifier";
}
