/*
 * Tracks running timed events in memory and turns each finished one into a type "10" EventBean
 * handed to EventRecorder. A start method stores a DurationRecord under a key made by
 * concatenating the event id with its arguments. The matching end method rebuilds that key,
 * exactly or as a prefix, and calls finishDuration, which computes the duration, queues the bean
 * and removes the record. addDuration adds time to every running record that is not paused, and
 * that time is subtracted from the elapsed time when the event ends.
 */
package com.jalnoren.aiolos.report;

import android.content.Context;
import android.text.TextUtils;

import com.jalnoren.aiolos.AioloConfig;
import com.jalnoren.aiolos.AiolosContext;
import com.jalnoren.aiolos.util.Logger;
import com.jalnoren.aiolos.util.TimeUtils;
import com.jalnoren.aiolos.pojo.EventBean;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DurationEventManager {
    private DurationEventManager() {
    }

    private static final DurationEventManager instance = new DurationEventManager();

    public static synchronized DurationEventManager getInstance() {
        return instance;
    }

    /**
     * Keyed by the concatenated start key; a start whose key already exists replaces that record,
     * and the earlier start time is lost.
     */
    private Map<String, DurationRecord> durationMap;

    /**
     * Created lazily so start methods work before init; the end methods and addDuration read the
     * field directly and do nothing while it is null or empty.
     */
    public Map<String, DurationRecord> getDurationMap() {
        if (durationMap == null) {
            durationMap = new HashMap<>();
        }
        return durationMap;
    }

    /**
     * Replaces the map, discarding any records still running.
     */
    public void init(Context context) {
        durationMap = new HashMap<>();
    }


    /**
     * Each non-paused record's accumulatedTime grows by duration, and finishDuration later
     * subtracts that total from the elapsed time; paused records keep their total unchanged.
     */
    public void addDuration(long duration) {
        if (durationMap != null && durationMap.size() > 0) {
            Iterator<Map.Entry<String, DurationRecord>> iterator = durationMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, DurationRecord> entry = iterator.next();
                DurationRecord record = entry.getValue();
                if (record.isPaused()) {
                    continue;
                }
                record.setAccumulatedTime(record.getAccumulatedTime() + duration);
            }
        }
    }

    /**
     * The key is eventId + eventCode1 + eventArg1 with no separator, and a null part becomes
     * "null": startDuration("play", null, "x") stores under "playnullx". Because the parts are not
     * delimited, code "ab" with arg "c" and code "a" with arg "bc" after the same id give one key.
     */
    public void startDuration(String eventId, String eventCode1, String eventArg1, boolean paused) {
        long startTime = TimeUtils.getCurrentTime();
        DurationRecord record = new DurationRecord();
        record.setEventId(eventId);
        record.setStartTime(startTime);
        record.setKey1(eventCode1);
        record.setArg1(eventArg1);
        record.setPaused(paused);
        getDurationMap().put(eventId + eventCode1 + eventArg1, record);
    }

    /**
     * The key is eventId + arg1 + arg2, the same shape endDurationByKey rebuilds; key1 and key2
     * stay null on this record.
     */
    public void startDurationWithArg(String eventId, String arg1, String arg2, boolean paused) {
        long startTime = TimeUtils.getCurrentTime();
        DurationRecord record = new DurationRecord();
        record.setEventId(eventId);
        record.setStartTime(startTime);
        record.setArg1(arg1);
        record.setArg2(arg2);
        record.setPaused(paused);
        getDurationMap().put(eventId + arg1 + arg2, record);
    }

    /**
     * endDurationWithArgs rebuilds this five-part key, so both sides must pass the same five
     * values in the same order.
     */
    public void startDurationWithArgs(String eventId, String eventCode1, String eventArg1,
                                      String eventCode2, String eventArg2, boolean paused) {
        long startTime = TimeUtils.getCurrentTime();
        DurationRecord record = new DurationRecord();
        record.setEventId(eventId);
        record.setStartTime(startTime);
        record.setKey1(eventCode1);
        record.setArg1(eventArg1);
        record.setKey2(eventCode2);
        record.setArg2(eventArg2);
        record.setPaused(paused);
        getDurationMap().put(eventId + eventCode1 + eventArg1 + eventCode2 + eventArg2, record);
    }

    /**
     * Keyed by the bare eventId, so endDuration finds it exactly and endDurationByPrefix can also
     * match it.
     */
    public void startSingleDuration(String eventId, boolean paused) {
        long startTime = TimeUtils.getCurrentTime();
        DurationRecord record = new DurationRecord();
        record.setEventId(eventId);
        record.setStartTime(startTime);
        record.setPaused(paused);
        getDurationMap().put(eventId, record);
    }

    public void endDuration(String eventId) {
        if (durationMap == null || durationMap.isEmpty()) {
            return;
        }

        DurationRecord record = durationMap.get(eventId);
        if (record != null) {
            finishDuration(eventId, record);
        }
    }

    /**
     * Ends one record only: the first whose key starts with eventId in HashMap iteration order.
     * When several keys match, such as "play" and "playx1", which one ends is not fixed. key holds
     * the last visited key but is used only when a match has set record.
     */
    public void endDurationByPrefix(String eventId) {
        if (durationMap == null || durationMap.size() <= 0) {
            return;
        }
        DurationRecord record = null;
        String key = "";
        Iterator<String> iterator = durationMap.keySet().iterator();
        while (iterator.hasNext()) {
            key = iterator.next();
            if (!TextUtils.isEmpty(key) && key.startsWith(eventId)) {
                record = durationMap.get(key);
                break;
            }
        }
        if (record != null) {
            finishDuration(key, record);
        }
    }

    /**
     * Exact lookup of eventId + middleKey, so middleKey must equal the concatenated remainder of
     * the start key, such as arg1 + arg2 for startDurationWithArg.
     */
    public void endDurationByKeyPair(String eventId, String middleKey) {
        if (durationMap == null || durationMap.size() <= 0) {
            return;
        }

        String key = eventId + middleKey;
        DurationRecord record = durationMap.get(key);
        if (record != null) {
            finishDuration(key, record);
        }
    }

    /**
     * Like endDurationByPrefix, but the prefix is eventId + middleKey, and the first such record
     * in map order is the one ended.
     */
    public void endDurationByPrefixPair(String eventId, String middleKey) {
        if (durationMap == null || durationMap.isEmpty()) {
            return;
        }
        DurationRecord record = null;
        String key = "";
        Iterator<String> iterator = durationMap.keySet().iterator();
        while (iterator.hasNext()) {
            key = iterator.next();
            if (!TextUtils.isEmpty(key) && key.startsWith(eventId + middleKey)) {
                record = durationMap.get(key);
                break;
            }
        }
        if (record != null) {
            finishDuration(key, record);
        }
    }

    public void endDurationWithArgs(String eventId, String eventCode1, String eventArg1, String eventCode2, String eventArg2) {
        if (durationMap == null || durationMap.isEmpty()) {
            return;
        }

        String key = eventId + eventCode1 + eventArg1 + eventCode2 + eventArg2;
        DurationRecord record = durationMap.get(key);
        if (record != null) {
            finishDuration(key, record);
        }
    }

    /**
     * eventId + eventArg1 + eventArg2 matches keys from startDurationWithArg, and also from
     * startDuration when the code and argument are passed in that order.
     */
    public void endDurationByKey(String eventId, String eventArg1, String eventArg2) {
        if (durationMap == null || durationMap.isEmpty()) {
            return;
        }

        String key = eventId + eventArg1 + eventArg2;
        DurationRecord record = durationMap.get(key);
        if (record != null) {
            finishDuration(key, record);
        }
    }

    /**
     * Worked case: a start at 1000 and an end at 9000 with 3000 accumulated give a duration of
     * 5000. The bean carries the start time as eventValue and the duration as eventExtra, and it
     * takes the session id current at the end, not at the start.
     */
    private void finishDuration(String key, DurationRecord record) {

        long endTime = TimeUtils.getCurrentTime();
        record.setDuration(endTime - record.getStartTime() - record.getAccumulatedTime());
        EventBean bean = new EventBean();
        bean.setEventid(record.getEventId());
        bean.setEventSessionid(AiolosContext.getSessionInfo().getSessionId());
        bean.setEventType("10");
        bean.setEventValue("" + record.getStartTime());
        bean.setEventExtra("" + record.getDuration());
        bean.setEventCode1(record.getKey1());
        bean.setEventArg1(record.getArg1());
        bean.setEventCode2(record.getKey2());
        bean.setEventArg2(record.getArg2());
        bean.setAppversion(AioloConfig.appVersion);
        EventRecorder.getInstance().addEventBean(bean);
        // Removing the record makes a repeated end call for the same key do nothing.
        getDurationMap().remove(key);

        Logger.debug("endAction:" + "[eventid:" + record.getEventId() + "]," + "[key1:" + record.getKey1() + "]," +
                "[arg1:" + record.getArg1() + "]," + "[key2:" + record.getKey2() + "]," + "[arg2:" + record.getArg2() +
                "],[duration: + " + record.getDuration() + " +]");
    }

    /**
     * Per-event state kept from start to end; the duration field is set only by finishDuration.
     */
    class DurationRecord {

        private String eventId;
        private String key1;
        private String arg1;
        private String key2;
        private String arg2;

        private long startTime;
        // paused records are skipped when accumulated time is added
        private boolean paused;
        private long duration;
        /**
         * Sum of the amounts passed to addDuration while the record was not paused; finishDuration
         * subtracts it from the elapsed time.
         */
        private long accumulatedTime;

        public String getEventId() {
            return eventId;
        }

        public long getStartTime() {
            return startTime;
        }

        public boolean isPaused() {
            return paused;
        }

        public void setPaused(boolean paused) {
            this.paused = paused;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public void setDuration(long duration) {
            this.duration = duration;
        }

        public String getKey1() {
            return key1;
        }

        public void setEventId(String eventId) {
            this.eventId = eventId;
        }

        public long getDuration() {
            return duration;
        }

        public void setAccumulatedTime(long accumulatedTime) {
            this.accumulatedTime = accumulatedTime;
        }

        public long getAccumulatedTime() {
            return accumulatedTime;
        }

        public String getArg2() {
            return arg2;
        }

        public void setKey2(String key2) {
            this.key2 = key2;
        }

        public String getKey2() {
            return key2;
        }

        public String getArg1() {
            return arg1;
        }

        public void setKey1(String key1) {
            this.key1 = key1;
        }

        public void setArg2(String arg2) {
            this.arg2 = arg2;
        }

        public void setArg1(String arg1) {
            this.arg1 = arg1;
        }
    }
}
