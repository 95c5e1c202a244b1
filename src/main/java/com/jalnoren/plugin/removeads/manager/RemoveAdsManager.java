/*
 * Provides static debug helpers for the remove-ads feature. showDebugPage builds a widget page
 * whose buttons report purchase state from RemoveAdsPao, log the global entry config, or open the
 * purchase and subscribe screens. Its three switches read and write boolean flags through SpUtil,
 * and the page is then registered with DebugSystemManager. Config logging runs from logConfig into
 * logGlobalConfig, and all messages go out through logWithTags under one fixed pair of tags.
 */
package com.jalnoren.plugin.removeads.manager;

import com.jalnoren.bean.RemoveAdEntryConfigBean;
import com.jalnoren.plugin.removeads.activity.PurchaseActivity;
import com.jalnoren.plugin.removeads.activity.ToSubscribeActivity;
import com.jalnoren.plugins.pao.RemoveAdsPao;
import com.jalnoren.utils.SpUtil;
import com.jalnoren.utils.ToastUtil;
import com.ralbetec.jalnoren.base.BBHelper;
import com.ralbetec.jalnoren.base.proxy.JsonUtil;
import com.ralbetec.jalnoren.base.proxy.LogUtil;
import com.ralbetec.jalnoren.ds.base.DebugSystemManager;
import com.ralbetec.jalnoren.ds.base.page.PageWidgetGroup;
import com.ralbetec.jalnoren.ds.base.widget.WidgetButton;
import com.ralbetec.jalnoren.ds.base.widget.WidgetSwitch;
import com.ralbetec.jalnoren.subscribe.base.bean.SubscribeSourceRouteBean;

public class RemoveAdsManager {
    private static final String TAG = "RemoveAds_TAG";

    /**
     * Package-private entry point for config logging, used by the debug page button; it forwards
     * only the global config.
     */
    static void logConfig() {
        logGlobalConfig();

    }

    private static void logGlobalConfig() {
        try {
            // Any exception while building or serializing the bean is caught below and printed, so
            // the debug button does not crash the app with it.
            RemoveAdEntryConfigBean entryConfigBean = RemoveAdEntryConfigBean.Companion.create();
            logWithTags("全局配置：" + JsonUtil.toJson(entryConfigBean));
            // A missing sub-config counts as not shown: the null check short-circuits to false
            // before isShow() is called.
            logWithTags("全局配置：是否显示激励：" + (entryConfigBean.getRewardRemoveAd() != null && entryConfigBean.getRewardRemoveAd().isShow()));
            logWithTags("全局配置：是否显示解锁全部：" + (entryConfigBean.getUnlockAllDialog() != null && entryConfigBean.getUnlockAllDialog().isShow()));
            logWithTags("全局配置：是否显示插屏后引导：" + (entryConfigBean.getInsertAfterDialog() != null && entryConfigBean.getInsertAfterDialog().isShow()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showDebugPage() {
        // Widgets are created in the overridden init() rather than here; the page only reaches the
        // debug system through addPage below.
        PageWidgetGroup pageWidgetGroup = new PageWidgetGroup("内购弹窗测试") {
            @Override
            public void init() {
                addWidget(new WidgetButton("有没有去广告") {
                    @Override
                    public void onClick() {
                        ToastUtil.showToastShort("有没有去广告：" + RemoveAdsPao.INSTANCE.hasRemoveAd());
                    }
                });

                addWidget(new WidgetButton("有没有解锁全部") {
                    @Override
                    public void onClick() {
                        ToastUtil.showToastShort("有没有解锁全部：" + RemoveAdsPao.INSTANCE.hasRemoveAll());
                    }
                });

                addWidget(new WidgetButton("打印全局配置基本开关信息") {
                    @Override
                    public void onClick() {
                        logConfig();
                    }
                });

                addWidget(new WidgetButton("去广告弹窗样式") {
                    @Override
                    public void onClick() {
                        // Starts from whichever activity BBHelper reports as current, passing a
                        // fixed two-part source route.
                        PurchaseActivity.Companion.start(BBHelper.getCurActivity(), new SubscribeSourceRouteBean("家长中心", "首页去广告入口"));
                    }
                });

                addWidget(new WidgetButton("订阅引导") {
                    @Override
                    public void onClick() {
                        ToSubscribeActivity.Companion.start(BBHelper.getCurActivity());
                    }
                });

                // Each switch reads its SpUtil flag with a default of false, so an unset flag
                // shows as off. It writes the new state straight back under the same key.
                addWidget(new WidgetSwitch("去广告") {
                    @Override
                    public void changeSwitch(boolean b) {
                        SpUtil.putBoolean("PLUGIN_GOOGLEPLAYNB0_NOAD", b);
                    }

                    @Override
                    public boolean getValue() {
                        return SpUtil.getBoolean("PLUGIN_GOOGLEPLAYNB0_NOAD", false);
                    }
                });

                addWidget(new WidgetSwitch("解锁全部") {
                    @Override
                    public void changeSwitch(boolean b) {
                        SpUtil.putBoolean("plugin_google_purchases_unlock_all", b);
                    }

                    @Override
                    public boolean getValue() {
                        return SpUtil.getBoolean("plugin_google_purchases_unlock_all", false);
                    }
                });

                addWidget(new WidgetSwitch("订阅") {
                    @Override
                    public void changeSwitch(boolean b) {
                        SpUtil.putBoolean("plugin_google_purchases_subscribe_vip", b);
                    }

                    @Override
                    public boolean getValue() {
                        return SpUtil.getBoolean("plugin_google_purchases_subscribe_vip", false);
                    }
                });


            }
        };
        // A fresh page object is built and registered on each call.
        DebugSystemManager.getInstance().addPage(pageWidgetGroup);
    }

    public static void logWithTags(String content) {
        // Adds TAG and "V4" as tags to every message logged from this class.
        LogUtil.addTags(TAG, "V4").log(content);
    }
}
