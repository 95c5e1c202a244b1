/*
 * Adds a debug-menu page for the market tip guide. It has two buttons that open MarketTipsActivity
 * in portrait or landscape, and a switch that lifts the show-frequency limit.
 */
package com.jalnoren.plugin.markettip.manager;

import com.jalnoren.plugin.markettip.ui.MarketTipsActivity;
import com.ralbetec.jalnoren.ds.base.DebugSystemManager;
import com.ralbetec.jalnoren.ds.base.page.PageWidgetGroup;
import com.ralbetec.jalnoren.ds.base.widget.WidgetButton;
import com.ralbetec.jalnoren.ds.base.widget.WidgetSwitch;

/**
 * Description：谷歌跳转引导的调试页面
 */

public class MarketTipDebugPages {

    /**
     * MarketTipShowChecker.shouldShow reads this field and, in debug builds, returns true when it
     * is set, skipping the four-hour wait.
     */
    public static boolean skipShowLimit;

    public static void addDebugPage() {
        PageWidgetGroup pageWidgetGroup = new PageWidgetGroup("谷歌跳转引导", "谷歌跳转引导") {
            @Override
            public void init() {
                WidgetButton widgetButton = new WidgetButton("竖屏引导") {
                    @Override
                    public void onClick() {
                        // The first argument picks the orientation: true for the portrait button,
                        // false for the landscape one.
                        MarketTipsActivity.start(true, "appKey", "appKey", "appKey", "A005");
                    }
                };
                addWidget(widgetButton);
                WidgetButton widgetButton2 = new WidgetButton("横屏引导") {
                    @Override
                    public void onClick() {
                        MarketTipsActivity.start(false, "appKey", "appKey", "appKey", "A005");
                    }
                };
                addWidget(widgetButton2);
                WidgetSwitch switchButton = new WidgetSwitch("不限展示次数") {
                    @Override
                    public void changeSwitch(boolean switchVal) {
                        skipShowLimit = switchVal;
                    }

                    @Override
                    public boolean getValue() {
                        // The switch reads its state back from the static field, so reopening the
                        // page shows the current setting.
                        return skipShowLimit;
                    }
                };
                addWidget(switchButton);
            }
        };
        DebugSystemManager.getInstance().addPage(pageWidgetGroup);
    }
}
