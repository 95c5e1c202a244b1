/*
 * Decides whether the market tip may be shown, using a last-show timestamp persisted through
 * SpUtil. shouldShow rejects an empty package name and devices that UIUtil flags for limited
 * memory, and it allows the first show. After that, it allows a show when TimeUtil counts at least
 * one day, or at least four whole hours have passed, since the last one. recordShowTime must be
 * called when the tip appears; until then every check sees no previous show.
 */
package com.jalnoren.plugin.markettip.manager;

import android.text.TextUtils;

import com.jalnoren.utils.SpUtil;
import com.jalnoren.utils.TimeUtil;
import com.jalnoren.utils.UIUtil;
import com.ralbetec.jalnoren.base.BBHelper;
import com.ralbetec.jalnoren.base.proxy.LogUtil;

import java.util.concurrent.TimeUnit;

/**
 * 展示校验器
 */
public class MarketTipShowChecker {
    private static final String TAG = "谷歌评分引导";
    private static volatile MarketTipShowChecker instance = null;

    //展示时间
    private static final String KEY_SHOW_TIME = "MARKET_SHOW_TIME";

    public static MarketTipShowChecker getInstance() {
        if (instance == null) {
            synchronized (MarketTipShowChecker.class) {
                if (instance == null) {
                    instance = new MarketTipShowChecker();
                }
            }
        }
        return instance;
    }

    //记录展示时间
    public void recordShowTime() {
        SpUtil.putLong(KEY_SHOW_TIME, System.currentTimeMillis());
    }

    /**
     * 打印调试日志
     */
    public static void logDebug(String debugString) {
        LogUtil.addTags(TAG).log("调试日志", debugString);
    }

    //是否展示给定的包名
    public boolean shouldShow(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            logDebug("包名为空，不走引导");
            return false;
        }
        if (UIUtil.needLimitMemoryUsage()) {
            logDebug("低端设备，不走引导");
            return false;
        }
        long currentTime = System.currentTimeMillis();
        long lastShowTime = SpUtil.getLong(KEY_SHOW_TIME, -1L);
        //没有展示过
        if (lastShowTime <= 0) {
            logDebug("未展示过，可以展示");
            return true;
        }
        long dayNumber = TimeUtil.calculateDifferenceInDays(lastShowTime, currentTime);
        //时间超过了一天，可以展示的
        if (dayNumber >= 1) {
            logDebug("距离上次展示时长超过一天，可以展示");
            return true;
        }
        //调试模式下，如果勾选了不限展示次数，就可以展示
        if (BBHelper.isDebug() && MarketTipDebugPages.skipShowLimit) {
            return true;
        }

        long displacement = currentTime - lastShowTime;
        // toHours truncates: a gap of 3 h 59 min gives 3 and returns false, while 4 h 0 min gives
        // 4 and returns true.
        long hours = TimeUnit.MILLISECONDS.toHours(displacement);

        logDebug("距离上次展示间隔为：" + hours + "小时");

        //判断时间超过四个小时
        return hours >= 4;
    }
}
