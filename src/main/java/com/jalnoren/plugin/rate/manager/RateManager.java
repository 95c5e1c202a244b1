/*
 * Decides whether the rating button and the rating step of the app start chain may appear.
 * canShowRate combines two remote config switches with RateGuide's persisted flag and remembers a
 * negative answer for the life of the singleton. The button check and the chain check build on it
 * with the start count, a shown-once flag and the network state. registerStartProcess adds a start
 * step that opens the rating page and marks the chain as done.
 */
package com.jalnoren.plugin.rate.manager;

import android.app.Activity;
import android.os.Bundle;

import com.jalnoren.base.constants.StartProcessPriority;
import com.jalnoren.utils.ApkUtil;
import com.jalnoren.utils.NetUtil;
import com.jalnoren.utils.SpUtil;
import com.ralbetec.jalnoren.base.proxy.LogUtil;
import com.ralbetec.jalnoren.baseservice.BBAppHelper;
import com.ralbetec.jalnoren.baseservice.impl.ConfigManager;
import com.ralbetec.jalnoren.baseservice.manager.StartProcessManager;
import com.ralbetec.jalnoren.baseservice.template.IStartProcess;

public class RateManager {
    /**
     * Null until the first check. Once it is false, canShowRate returns false at once without
     * reading config again, while true is recomputed on every call.
     */
    private Boolean canShowRateCache = null;

    private static RateManager instance;

    public static RateManager getInstance() {
        if (null == instance) {
            instance = new RateManager();
        }
        return instance;
    }

    /**
     * 弹窗链：开启弹窗链的前提 + 点击逻辑
     * 先判断：开关是否开启 + 是否点击过
     * 再判断：按钮的展示逻辑 / 弹窗链的展示逻辑
     *
     * @return boolean true：可以开启弹窗链，展示按钮；false：不能开启弹窗链，也不能展示按钮
     */
    public boolean canShowRate() {
        // 2. 已经操作过了，不再展示
        if (canShowRateCache != null && !canShowRateCache) {
            logDebug("canShowRateValue = false");
            return false;
        }
        // 1. 前提： 游戏层配置的开关是否开启:
        if (ConfigManager.getInstance().getConfig(GAME_RATE_CONFIG_KEY, "switch", false)) {
            logDebug("游戏层开关是开启，不展示");
            canShowRateCache = false;
            return false;
        }
        // 配置：弹窗开关
        boolean switchOn = ConfigManager.getInstance().getConfig("matrix_Show_Rate_Dialog", "show", false);
        if (!switchOn) {
            logDebug("全局配置获取到的值是false，不展示");
            canShowRateCache = false;
            return false;
        }
        if (!RateGuide.getInstance().canShowRate()) {
            logDebug("弹窗被点击过：点击关闭按钮/评星被点击过，不展示");
            canShowRateCache = false;
            return false;
        }
        canShowRateCache = true;
        return true;
    }

    /**
     * 按钮能否展示的逻辑
     * 前提：已经能开启弹窗链
     * @return true：可以展示按钮
     */
    public boolean canShowRateFromButton() {
        // 1. 本身是否能弹窗
        if (!canShowRate()) {
            return false;
        }
        // Count of starts of the current app version; 1 means this is its first start.
        long curVersionCount = BBAppHelper.getAppStartInfo().getCurVersionAppStartCount();
        // 在游戏世界中，第一次启动，按钮可以展示
        if (ApkUtil.isGameWorldApp() && curVersionCount == 1L) {
            logDebug("按钮：是第一次启动,展示");
            return true;
        }
        // 2. 按钮的逻辑和弹窗链逻辑保持一致
        logDebug("按钮：跟随弹窗链");
        return canShowRateFromWindowLink();
    }

    /**
     * 弹窗链：能否展示的公共逻辑
     * 1、开关逻辑 + 是否点击逻辑
     * 2、是否已经在弹窗链中展示过
     * 3、当前版本是否第一次启动
     * 4、是否有网络
     * @return true：弹窗链可以展示
     */
    public boolean canShowRateFromWindowLink() {
        // 1. 开关逻辑
        if (!canShowRate()) {
            logDebug("弹窗链：开关逻辑 + 是否点击逻辑，不展示");
            return false;
        }
        // 2. 是否已经展示过
        boolean isAlreadyShowRate = SpUtil.getBoolean(SHOWN_IN_WINDOW_LINK_KEY, false);
        if (isAlreadyShowRate) {
            logDebug("弹窗链：已经展示过，不展示");
            return false;
        }
        // 3. 是否第一次启动
        // 说明：有弹窗链的前提一定是游戏世界
        long curVersionCount = BBAppHelper.getAppStartInfo().getCurVersionAppStartCount();
        if (curVersionCount == 1L) {
            logDebug("弹窗链：是第一次启动，不展示");
            return false;
        }

        if (!NetUtil.isNetActive()) {
            logDebug("弹窗链：无网络，不展示");
            return false;
        }
        logDebug("弹窗链 展示");
        return true;
    }

    public void registerStartProcess() {
        // Only the game world app has the start chain, so elsewhere no step is registered.
        if (!ApkUtil.isGameWorldApp()) {
            logDebug("不存在WelcomeView，不添加弹窗链");
            return;
        }

        StartProcessManager.getInstance().addProcess(new IStartProcess() {
            @Override
            public String getTag() {
                return "Rate";
            }

            @Override
            public int getPriority() {
                return StartProcessPriority.Rate;
            }

            @Override
            public boolean startProcess(Activity activity, Bundle savedInstanceState) {
                boolean show = canShowRateFromWindowLink();
                // The shown-once flag is written only when the page was actually opened, so a
                // refused start is checked again on later launches.
                if (show) {
                    RateGuide.getInstance().openRateGuideFromPage("首页");
                    SpUtil.putBoolean(SHOWN_IN_WINDOW_LINK_KEY, true);
                }
                return show;
            }

            @Override
            public void stopProcess() {
            }
        });
    }

    public void logDebug(String content) {
        LogUtil.e("Rate", content);
    }

    private final static String SHOWN_IN_WINDOW_LINK_KEY = "IS_ALREADY_SHOW_RATE_IN_WINDOW_LINK";

    /**
     * 游戏层评分开关的配置Key
     */
    private static final String GAME_RATE_CONFIG_KEY = "matrix_Game_Rate";
}
