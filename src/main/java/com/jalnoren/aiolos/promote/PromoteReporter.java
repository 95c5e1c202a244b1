/*
 * Keeps one brand's promotion parameters in preferences until they have been reported.
 * setPromoteInfo serializes the four values to JSON. It stores them at once if DeviceInitReporter
 * already has a context; otherwise it holds them in memory until flushPendingPromoteInfo.
 * consumePromoteInfo reads the stored JSON and arms deletion. onPromoteInfoReported then removes
 * the data and sets the already-set flag, which blocks later writes. Every preference key derives
 * from getBrandKey.
 */
package com.jalnoren.aiolos.promote;

import android.text.TextUtils;

import com.jalnoren.aiolos.AiolosContext;
import com.jalnoren.aiolos.util.Logger;
import com.jalnoren.aiolos.util.PrefsStore;
import com.jalnoren.aiolos.pojo.PromoteInfoBean;
import com.jalnoren.aiolos.report.DeviceInitReporter;
import com.google.gson.Gson;

/**
 * 携带分包数据上报抽象基类。
 * 子类只需提供品牌标识和展示名即可复用全部分包存储与上报逻辑。
 */
public abstract class PromoteReporter {

    /**
     * 是否已读取过分包数据，读取过才会在上报成功后删除本地数据
     */
    private boolean promoteInfoRequested = false;

    /**
     * 未提前初始化时，需要保留的待保存分包参数，待 Context 就绪后使用
     */
    private String pendingPromoteInfo;

    /**
     * 标记是否已设置厂商参数，用于上报成功后删除数据
     */
    private String getAlreadySetKey() {
        // Brand key "ABC" gives "IS_ALREADY_SET_ABC_PROMOTE_INFO".
        return "IS_ALREADY_SET_" + getBrandKey() + "_PROMOTE_INFO";
    }

    private String getPromoteInfoKey() {
        // Brand key "ABC" gives "ABC_PROMOTE_INFO", where the JSON is stored.
        return getBrandKey() + "_PROMOTE_INFO";
    }

    /**
     * 初始化前暂存的分包信息在 Context 就绪后写入
     */
    public void flushPendingPromoteInfo() {
        // A null or empty pending value does nothing.
        if (!TextUtils.isEmpty(pendingPromoteInfo)) {
            Logger.log("【TJINIT】:未初始化sdk时先设置" + getChannelName() + "参数");
            if (isPromoteInfoSet()) {
                Logger.log("【TJINIT】:已经设置" + getChannelName() + "分包数据");
                // Once the flag is set, the pending value is dropped so it cannot overwrite
                // anything.
                pendingPromoteInfo = "";
                return;
            }
            savePromoteInfo(pendingPromoteInfo);
        }
    }

    public void markPromoteInfoSet() {
        // The flag is stored through the application from AiolosContext, so it survives restarts.
        PrefsStore.putBoolean(AiolosContext.getInstance().getApplication(), getAlreadySetKey(), true);
    }

    /**
     * 设置分包相关数据
     *
     * @param virtualChannel       渠道代码
     * @param clickTime            点击时间
     * @param installCompleteTime  安装完成时间
     * @param trackId              追踪标识
     */
    public void setPromoteInfo(String virtualChannel, String clickTime, String installCompleteTime, String trackId) {
        // The flag is checked only once a context exists. Before that, every call is accepted, and
        // of two early calls only the second's data stays pending.
        if (DeviceInitReporter.getInstance().isContextSet() && isPromoteInfoSet()) {
            Logger.log("【TJINIT】:已经设置" + getChannelName() + "分包数据");
            return;
        }
        PromoteInfoBean promoteInfoBean = new PromoteInfoBean();
        promoteInfoBean.setVirtualChannel(virtualChannel);
        promoteInfoBean.setClickTime(clickTime);
        promoteInfoBean.setInstallCompleteTime(installCompleteTime);
        promoteInfoBean.setTrackId(trackId);
        // Gson's default settings leave null arguments out of the JSON.
        String promoteInfo = new Gson().toJson(promoteInfoBean);
        if (DeviceInitReporter.getInstance().isContextSet()) {
            savePromoteInfo(promoteInfo);
        } else {
            pendingPromoteInfo = promoteInfo;
        }
    }

    /**
     * 获取本地保存的分包数据，并标记上报成功后删除
     *
     * @return 分包数据字符串
     */
    public String consumePromoteInfo() {
        // The flag is set before reading, so even an empty result arms deletion on the next
        // successful report.
        promoteInfoRequested = true;
        return readStoredPromoteInfo();
    }

    public String readStoredPromoteInfo() {
        // Returns an empty string when nothing is stored.
        return PrefsStore.getString(getPromoteInfoKey(), "");
    }

    public boolean isPromoteInfoSet() {
        return PrefsStore.getBoolean(AiolosContext.getInstance().getApplication(), getAlreadySetKey(), false);
    }

    private void savePromoteInfo(String promoteInfo) {
        Logger.log("【TJINIT】:" + getChannelName() + "分包数据:" + promoteInfo);
        PrefsStore.putString(getPromoteInfoKey(), promoteInfo);
    }

    /**
     * 上报成功后删除本地分包数据并标记已设置
     */
    public void onPromoteInfoReported() {
        // Without an earlier consumePromoteInfo in this process, nothing is removed or flagged;
        // the flag lives only in memory.
        if (promoteInfoRequested) {
            // 上报成功后删除数据
            PrefsStore.remove(getPromoteInfoKey());
            markPromoteInfoSet();
            Logger.log("【初始化报道】:已设置" + getChannelName() + "分包信息，上报成功删除本地信息");
        }
    }

    /**
     * Used only in log messages.
     */
    protected abstract String getChannelName();

    /**
     * Every preference key derives from this value, so two subclasses with the same key would
     * share stored data and flags.
     */
    protected abstract String getBrandKey();
}
