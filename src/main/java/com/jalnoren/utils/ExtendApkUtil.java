/*
 * Scans every package that PackageManager reports as installed and keeps those whose package name
 * contains FAMILY_NAME. The match is a case-sensitive substring test, so the text may appear
 * anywhere in the name.
 */
package com.jalnoren.utils;

import android.content.pm.PackageInfo;

import com.ralbetec.jalnoren.base.BBHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:已安装应用
 */
public class ExtendApkUtil {

    /** 同系列应用的包名都含有此名 */
    private static final String FAMILY_NAME = "jalnoren";

    /**
     * @return 设备上已安装的同系列应用包名（API 30 起只能看到清单 queries 声明的应用）
     */
    public static List<String> getInstalledAppListWithJalnoren() {
        List<String> result = new ArrayList<>();
        for (PackageInfo info : BBHelper.getAppContext().getPackageManager().getInstalledPackages(0)) {
            if (info.packageName.contains(FAMILY_NAME)) {
                result.add(info.packageName);
            }
        }
        return result;
    }
}
