/*
 * Passes the request for installed package names of the same app family to ExtendApkUtil, adding
 * no filtering or caching.
 */
package com.jalnoren.plugin.googlewebview.utils;

import com.jalnoren.utils.ExtendApkUtil;

import java.util.List;

/**
 * Description : 获取已安装的app
 */
public class InstalledAppUtil {

    /**
     * 获取设备上已安装的同系列应用包名。
     *
     * @return 已安装的同系列应用的包名列表
     */
    public static List<String> getInstalledFamilyApps() {
        return ExtendApkUtil.getInstalledAppListWithJalnoren();
    }
}
