/*
 * Reports video playback analytics. Each arm() lets exactly one recordTimedEvent through, which
 * sends a play event and keeps its name. flushEvents resends every kept name keyed by the running
 * count, and recordFinalState sends a code built from the started and finished flags.
 */
package com.jalnoren.plugin.videool.analysis;

import com.jalnoren.analytics.AiolosAnalytics;
import com.ralbetec.jalnoren.base.proxy.AnalysisManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:在线视频统计
 */
public class VideoAnalysisTracker {

    String playEventId = "fc09858f-d032-4435-acfd-bb570a8a88ee";
    String listEventId = "8e12246e-7994-4369-9e5b-63d422755835";
    String statsEventId = "adf59fd5-6e20-4c0b-babc-8ba1e1a387fa";
    private boolean started = false;
    private boolean finished = false;
    private int eventCount = 0;
    private boolean armed = false;
    private List<String> timeEvent = new ArrayList<>();
    /**
     * Ignored unless armed, and disarms afterwards even if sending threw. The timestamp is cut to
     * whole seconds, so "play" at 12345 ms becomes "play_12".
     */
    public void recordTimedEvent(String eventName, long timestamp) {
        if (!armed) return;

        AnalysisManager.recordEvent("EEB756CD9B0A954749651EB73599B480");
        VideoAnalysis.recordStatsEvent(eventName);
        try {
            String event = eventName + "_" + timestamp / 1000;
            eventCount++;
            timeEvent.add(event);

            recordPlayEvent(event);

        } catch (Exception e) {
            e.printStackTrace();
        }
        armed = false;
    }
    /**
     * Keeps the list, so a second flush resends the same entries; the key is the total count at
     * flush time.
     */
    public void flushEvents() {
        for (String event : timeEvent) {
            recordListEvent(String.valueOf(eventCount), event);
        }
    }

    public void markFinished() {
        finished = true;
    }
    /**
     * Codes: 4 for started and finished, 1 for finished only, 2 for started only, 3 for neither.
     */
    public void recordFinalState() {
        if (finished && started) {
            recordStatsEvent("4");
        } else if (finished) {
            recordStatsEvent("1");
        } else if (started) {
            recordStatsEvent("2");
        } else {
            recordStatsEvent("3");
        }
    }

    public void arm() {
        armed = true;
    }
    private void recordStatsEvent(String suffix) {
        AiolosAnalytics.get().recordEvent(statsEventId, suffix);
    }
    public void markStarted() {
        started = true;
    }
    private void recordPlayEvent(String event) {
        AiolosAnalytics.get().recordEvent(playEventId, event);
    }
    private void recordListEvent(String key, String value) {
        AiolosAnalytics.get().recordEvent(listEventId, key, value);
    }

    private void skipEvent(String key, String value) {}

}
