package com.jalnoren.plugin.removeads;

/**
 * 配置常量
 */
public final class RemoveAdsConstants {

    /**
     * 插件包名
     */
    public static final String PACKAGE_NAME = "com.jalnoren.plugin.removeads";

    /**
     * 打包环境
     */
    public static final String BUILD_TYPE = "release";

    /**
     * 是否开启Debug模式
     */
    public static final boolean DEBUG = false;
}
