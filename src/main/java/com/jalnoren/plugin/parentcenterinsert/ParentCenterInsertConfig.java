/*
 * Fixed build constants for the plugin: debug mode off, its package name, and the release build
 * type.
 */
package com.jalnoren.plugin.parentcenterinsert;

public final class ParentCenterInsertConfig {

    //是否是调试模式
    public static final boolean DEBUG_MODE = false;

    //包名
    public static final String PACKAGE_NAME = "com.jalnoren.plugin.parentcenterinsert";

    //打包类型
    public static final String BUILD_TYPE = "release";
}
