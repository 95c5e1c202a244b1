package com.jalnoren.plugin.remoteconfig;

/**
 * 配置常量
 */
public final class RemoteConfigConstants {

    /**
     * 插件包名
     */
    public static final String PACKAGE_NAME = "com.jalnoren.plugin.remoteconfig";

    /**
     * 打包环境
     */
    public static final String BUILD_TYPE = "release";

    /**
     * 是否开启Debug模式
     */
    public static final boolean DEBUG = false;
}
