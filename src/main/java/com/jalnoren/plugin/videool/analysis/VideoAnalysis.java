/*
 * Forwards online-video statistics events to AnalysisManager, using the event name as the only
 * data.
 */
package com.jalnoren.plugin.videool.analysis;

import com.ralbetec.jalnoren.base.proxy.AnalysisManager;

/**
 * Description:在线视频统计入口
 */
public class VideoAnalysis {

    /**
     * 记录以事件名为 id 的统计事件
     */
    public static void recordStatsEvent(String eventName) {
        AnalysisManager.recordEvent(eventName);
    }
}
