/*
 * Singleton that drives the in-app rating prompt. A persisted flag decides whether rating may
 * still be offered, and showRateDialog checks the network and that flag before starting
 * RateGuideActivity. reportRateEvent sends result codes back to the mini-game page and event that
 * last asked. A pending flag set by openRateGuideActivity makes finishRateWindow post a finish
 * message on RxBus once.
 */
package com.jalnoren.plugin.rate.manager;

import android.text.TextUtils;

import com.jalnoren.plugin.rate.R;
import com.jalnoren.plugin.rate.game.RateCallbackHelper;
import com.jalnoren.plugin.rate.ui.RateGuideActivity;
import com.jalnoren.plugins.pao.MagicViewPao;
import com.jalnoren.utils.NetUtil;
import com.jalnoren.utils.SpUtil;
import com.jalnoren.utils.ToastUtil;
import com.jalnoren.utils.UIUtil;
import com.ralbetec.jalnoren.base.BBHelper;
import com.ralbetec.jalnoren.base.proxy.LogUtil;
import com.ralbetec.jalnoren.utils.RxBus;

/**
 * 描述：评分相关管理类
 */

public class RateGuide {
    /**
     * 日志Tag
     */
    public static final String TAG = "评分活动_TAG";

    /**
     * 是否可以弹评分窗的缓存Key
     */
    public static final String SP_KEY_ACTIVATE = "SP_GOOGLE_RATE_GUIDE_ACTIVATE";

    /**
     * 单例
     */
    private static RateGuide instance;

    /**
     * 单例
     */
    public static RateGuide getInstance() {
        if (instance == null) {
            instance = new RateGuide();
        }
        return instance;
    }

    /**
     * Together with eventName, set by showRateDialog and read by reportRateEvent to address the
     * game callback; an empty eventName means there is no caller to notify.
     */
    private String pageName = "";

    private String eventName = "";

    /**
     * True only between openRateGuideActivity and the next finishRateWindow, so the finish message
     * is posted at most once per opening. showRateDialog itself does not set it.
     */
    private boolean finishPending = false;

    private RateGuide() {
    }

    public void reset() {
    }

    /**
     * 不再展示评分按钮和窗口
     */
    public void disableRateGuide() {
        logDebug("selectOnce: cant show any more");
        // Writing false makes canShowRate return false from now on, and the rate button is hidden
        // right away.
        SpUtil.putBoolean(SP_KEY_ACTIVATE, false);
        MagicViewPao.hideRateButton();
    }

    /**
     * 不再展示评分按钮和窗口
     */
    public void resetRateGuide() {
        SpUtil.putBoolean(SP_KEY_ACTIVATE, false);
        MagicViewPao.hideRateButton();
    }

    /**
     * 打开评分页面，不在做是否已经评分的检查
     */
    public void openRateGuideActivity() {
        finishPending = true;
        RateGuideActivity.start(BBHelper.getCurActivity());
    }

    /**
     * 从页面评分
     */
    public void openRateGuideFromPage(String pageName) {
        openRateGuideActivity();
    }

    /**
     * 从链接中打开评分
     */
    public void openRateGuideFromLink(String windowKey) {
        openRateGuideActivity();
    }

    /**
     * 显示评分
     */
    public void showRateDialog(String from, String pageName, String eventName) {

        // Stored before the checks so that the failure reports below reach this caller's event.
        this.pageName = pageName;
        this.eventName = eventName;

        // 无网络
        if (!NetUtil.isNetActive()) {
            logDebug("showRateDialog: no network");
            ToastUtil.showToastShort(UIUtil.getString(R.string.common_no_network_call_parent_tips));
            // Result codes sent are "-1" for no network, "0" when rating was already handled, and
            // "2" for a close click in onCloseClicked.
            reportRateEvent("-1", "net_error");
            finishRateWindow();
            return;
        }

        // 可以弹窗
        Boolean canShow = canShowRate();
        if (!canShow) {
            reportRateEvent("0", "already_show");
            finishRateWindow();
            return;
        }

        // 打开弹窗
        RateGuideActivity.start(BBHelper.getCurActivity());
    }

    public void finishRateWindow() {
        if (finishPending) {
            RxBus.get().post("StartWindowsLinksManger", "finish_rate_window");
            finishPending = false;
        }
    }

    /**
     * 点击了关闭
     */
    public void onCloseClicked() {
        RateGuide.getInstance().reportRateEvent("2", "click_close");
    }

    /**
     * 是否可以展示入口和评分
     *
     * @return true:可以展示，false:不能展示
     */
    public Boolean canShowRate() {
        LogUtil.d(TAG, "canShowRate: " + SpUtil.getBoolean(SP_KEY_ACTIVATE, true));
        // A missing key reads as true, so rating is allowed until disableRateGuide or
        // resetRateGuide writes false.
        return SpUtil.getBoolean(SP_KEY_ACTIVATE, true);
    }

    /**
     * 回调小游戏评分结果
     */
    public void reportRateEvent(String result, String errorReason) {
        if (TextUtils.isEmpty(eventName)) {
            return;
        }
        String resultJson = RateCallbackHelper.INSTANCE.buildResultJson(result, errorReason);
        RateCallbackHelper.INSTANCE.sendCallback(pageName, eventName, resultJson);
    }

    public void logDebug(String content) {
        LogUtil.d(TAG, content);
    }
}
