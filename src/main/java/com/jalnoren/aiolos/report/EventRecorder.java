/*
 * Queues report events in memory and writes them to an on-disk cache file as one JSON object per
 * line, which loadEventData reads back. init must run first: it sets the context, the list and the
 * cache file, and initializes EventCalculator and DurationEventManager. Plain events are built
 * here, while counted and timed events go to those two classes, whose finished beans return
 * through addEventBean or mergeCalcEvents. Record and end calls flush right away; beans merged
 * from EventCalculator wait for the next flush.
 */
package com.jalnoren.aiolos.report;

import android.content.Context;

import com.jalnoren.aiolos.AioloConfig;
import com.jalnoren.aiolos.AiolosContext;
import com.jalnoren.aiolos.util.DeviceIdStore;
import com.jalnoren.aiolos.util.FileUtils;
import com.jalnoren.aiolos.util.Logger;
import com.jalnoren.aiolos.util.TimeUtils;
import com.jalnoren.aiolos.pojo.EventBean;
import com.jalnoren.aiolos.pojo.EventCalculateBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class EventRecorder {


    private Context context;
    private String cacheFileName = "event.cache";
    private File cacheFile;

    private EventRecorder() {
    }

    private static final EventRecorder instance = new EventRecorder();

    public static synchronized EventRecorder getInstance() {
        return instance;
    }

    /**
     * Copy-on-write, so beans added from other threads while a flush runs do not disturb the
     * flush's copy or its removeAll.
     */
    private CopyOnWriteArrayList<EventBean> eventList;

    /**
     * Keeps an existing list so a repeated init does not drop queued beans; the cache file is
     * looked up again each time.
     */
    private void initCache() {
        if (eventList == null) {
            eventList = new CopyOnWriteArrayList<>();
        }
        cacheFile = FileUtils.getCacheFile(context, cacheFileName);
    }

    /**
     * Also replaces the counted-event map and the running-duration map, so calling it again
     * discards unfinished counts and timings.
     */
    public void init(Context context, String appkey, String channel) {
        this.context = context;
        initCache();
        EventCalculator.getInstance().initMap();
        DurationEventManager.getInstance().init(context);
    }

    public void startEvent(String eventId, boolean paused) {
        DurationEventManager.getInstance().startSingleDuration(eventId, paused);
    }

    /**
     * 记录事件
     *
     * @param eventId eventid
     */
    public void recordEvent(String eventId) {
        // Plain events use type "0", the current time as eventValue and "0" as eventExtra, and the
        // bean is written to the cache file in the same call.
        EventBean bean = new EventBean();
        bean.setEventid(eventId);
        bean.setEventSessionid(AiolosContext.getSessionInfo().getSessionId());
        bean.setEventType("0");
        bean.setEventValue("" + TimeUtils.getCurrentTime());
        bean.setEventExtra("0");
        bean.setAppversion(AioloConfig.appVersion);
        addEventBean(bean);
        try {
            flushEvents();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 记录事件（事件带参数）
     *
     * @param eventId   eventid
     * @param eventArg1 eventArg1
     * @param eventArg2 eventArg2
     */
    public void recordEventWithArg(String eventId, String eventArg1, String eventArg2) {
        EventBean bean = new EventBean();
        bean.setEventid(eventId);
        bean.setEventSessionid(AiolosContext.getSessionInfo().getSessionId());
        bean.setEventType("0");
        bean.setEventValue("" + TimeUtils.getCurrentTime());
        bean.setEventExtra("0");
        bean.setEventArg1(eventArg1);
        bean.setEventArg2(eventArg2);
        bean.setAppversion(AioloConfig.appVersion);
        addEventBean(bean);
        try {
            flushEvents();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 记录事件（事件带参数）
     *
     * @param eventId    eventid
     * @param eventCode1 eventCode1
     * @param eventArg1  eventArg1
     */
    public void recordEventWithCode(String eventId, String eventCode1, String eventArg1) {
        EventBean bean = new EventBean();
        bean.setEventid(eventId);
        bean.setEventSessionid(AiolosContext.getSessionInfo().getSessionId());
        bean.setEventType("0");
        bean.setEventValue("" + TimeUtils.getCurrentTime());
        bean.setEventExtra("0");
        bean.setEventCode1(eventCode1);
        bean.setEventArg1(eventArg1);
        bean.setAppversion(AioloConfig.appVersion);
        addEventBean(bean);
        try {
            flushEvents();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 记录事件（事件带参数）
     *
     * @param eventId    eventid
     * @param eventCode1 eventCode1
     * @param eventArg1  eventArg1
     * @param eventCode2 eventCode2
     * @param eventArg2  eventArg2
     */
    public void recordEventWithArgs(String eventId, String eventCode1, String eventArg1, String eventCode2, String eventArg2) {
        EventBean bean = new EventBean();
        bean.setEventid(eventId);
        bean.setEventSessionid(AiolosContext.getSessionInfo().getSessionId());
        bean.setEventType("0");
        bean.setEventValue("" + TimeUtils.getCurrentTime());
        bean.setEventExtra("0");
        bean.setEventCode1(eventCode1);
        bean.setEventArg1(eventArg1);
        bean.setEventCode2(eventCode2);
        bean.setEventArg2(eventArg2);
        bean.setAppversion(AioloConfig.appVersion);
        addEventBean(bean);
        try {
            flushEvents();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 记录计算事件
     *
     * @param eventId    eventid
     * @param eventCount 计算事件  次数
     */
    public void addCalcEvent(String eventId, int eventCount) {
        // Not flushed: counted events stay in EventCalculator until mergeCalcEvents moves them
        // into the list.
        EventCalculator.getInstance().addEvent(eventId, eventCount);
    }

    /**
     * 记录计算事件（带参数）
     *
     * @param eventId    eventid
     * @param eventArg1  eventArg1
     * @param eventArg2  eventArg2
     * @param eventCount 计算事件  次数
     */
    public void addCalcEventWithArgs(String eventId, String eventArg1, String eventArg2, int eventCount) {
        EventCalculator.getInstance().addEventWithArgs(eventId, eventArg1, eventArg2, eventCount);
    }

    /**
     * 记录时长事件开始
     *
     * @param eventId       eventid
     */
    public void startEvent(String eventId, String eventArg1, String eventArg2, boolean paused) {
        DurationEventManager.getInstance().startDurationWithArg(eventId, eventArg1, eventArg2, paused);
    }

    public void startEventWithArgs(String eventId, String eventCode1, String eventArg1, String eventCode2,
                                   String eventArg2, boolean paused) {
        DurationEventManager.getInstance().startDurationWithArgs(eventId, eventCode1, eventArg1, eventCode2, eventArg2, paused);
    }

    public void startEventWithCode(String eventId, String eventCode1, String eventArg1, boolean paused) {
        DurationEventManager.getInstance().startDuration(eventId, eventCode1, eventArg1, paused);
    }

    /**
     * 只更新累计时长
     *
     * @param duration 累加时长
     */
    public void updateDurations(long duration) {
        // The amount is added to every running, non-paused timed event and later subtracted from
        // its measured duration.
        DurationEventManager.getInstance().addDuration(duration);
    }

    /**
     * Null beans are ignored, and beans are also dropped while init has not yet created the list.
     */
    public void addEventBean(EventBean eventBean) {
        if (eventBean != null) {
            if (eventList != null) {
                eventList.add(eventBean);
            }
        }
    }

    /**
     * Moves each aggregated bean into the list and then empties the calculator's map, so each
     * count is queued once. It does not flush, and it needs init to have created the list.
     */
    public void mergeCalcEvents() {

        Map<String, EventCalculateBean> eventMap = EventCalculator.getInstance().getEventMap();
        if (eventMap != null && eventMap.size() > 0) {
            Iterator<Map.Entry<String, EventCalculateBean>> iterator = eventMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, EventCalculateBean> entry = iterator.next();
                eventList.add(entry.getValue());
            }
            EventCalculator.getInstance().clearEvents();
        }
    }

    public List<String> getEventData() {
        return loadEventData();
    }

    public void deleteCacheFile() {
        FileUtils.deleteFile(cacheFile);
    }

    public List<String> loadEventData() {

        // When no cache file was set, both size checks are skipped.
        File cacheFile = this.cacheFile;
        if (cacheFile != null) {
            long cacheSizeM = cacheFile.length() / (1024 * 1024);
            float freeSize = DeviceIdStore.getAvailableSize() / (1024.0f * 1024.0f);
            int configSize = AioloConfig.getConfig().getClearEventDataSize();

            // Worked case: with getClearEventDataSize 5 the limit is 5 * 1024 * 1024 = 5242880
            // bytes, so a 6 MB file is deleted and null is returned. Otherwise the cache size in
            // whole megabytes, rounded down, is subtracted from the free-space figure scaled by
            // the same 1024 * 1024; under 1 left also returns null and keeps the file. The 1024L
            // makes the product long, so large sizes do not overflow int.
            if (cacheFile.length() >= configSize * 1024L * 1024) {
                deleteCacheFile();
                return null;
            } else if (freeSize - cacheSizeM < 1) {
                return null;
            }
        }
        return FileUtils.readLines(cacheFile);
    }

    /**
     * The written beans leave the list only after every bean is written; beans recorded meanwhile
     * stay for the next flush. If writing fails partway, all beans stay buffered, including those
     * already appended. Throwables are rethrown unchecked, so an Error passes through callers'
     * catch (Exception).
     */
    public void flushEvents() {
        try {
            if (eventList != null && eventList.size() > 0) {
                List<EventBean> written = new ArrayList<>(eventList);
                Iterator<EventBean> iterator = written.iterator();
                while (iterator.hasNext()) {
                    EventBean bean = iterator.next();
                    // org.json removes a key whose value is null, so unset fields are left out of
                    // the line rather than written as null.
                    JSONObject json = new JSONObject();
                    json.put("eid", bean.getEventid());
                    json.put("eud", bean.getEventSessionid());
                    json.put("etp", bean.getEventType());
                    json.put("eva", bean.getEventValue());
                    json.put("eex", bean.getEventExtra());
                    json.put("ec1", bean.getEventCode1());
                    json.put("ea1", bean.getEventArg1());
                    json.put("ec2", bean.getEventCode2());
                    json.put("ea2", bean.getEventArg2());
                    json.put("ave", bean.getAppversion());
                    // Each bean becomes its own line, the unit that loadEventData reads back
                    // through readLines.
                    FileUtils.appendToFile(cacheFile, json.toString(), true);
                }
                eventList.removeAll(written);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }

    }

    /**
     * 记录时长事件结束
     *
     * @param eventId eventid
     */
    public void endEvent(String eventId) {
        // Ends through endDurationByPrefix, so it can end a record started with arguments, or one
        // whose eventId merely starts with this one, and then flushes the finished bean.
        Logger.debug("endEvent:[eventid:" + eventId + "]");
        DurationEventManager.getInstance().endDurationByPrefix(eventId);
        try {
            flushEvents();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * key and value become eventArg1 and eventArg2 of endEventWithArgs.
     */
    public void endEventWithKeys(String eventId, String key, String value) {
        endEventWithArgs(eventId, key, value);
    }

    /**
     * Matches keys from startEvent with two arguments, built as eventId + eventArg1 + eventArg2.
     */
    public void endEventWithArgs(String eventId, String eventArg1, String eventArg2) {
        DurationEventManager.getInstance().endDurationByKey(eventId, eventArg1, eventArg2);
        try {
            flushEvents();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The key must match the one built by startEventWithArgs.
     */
    public void endEventWithCodes(String eventId, String eventCode1, String eventArg1, String eventCode2, String eventArg2) {
        DurationEventManager.getInstance().endDurationWithArgs(eventId, eventCode1, eventArg1, eventCode2, eventArg2);
        try {
            flushEvents();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Exact match on the bare eventId, which startEvent(eventId, paused) produces, as do the
     * argument forms when every argument is an empty string.
     */
    public void endEventExact(String eventId) {
        DurationEventManager.getInstance().endDuration(eventId);
        try {
            flushEvents();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Exact key eventId + middleKey, so middleKey must equal the rest of the start key as it was
     * concatenated.
     */
    public void endEventByKeyPair(String eventId, String middleKey) {
        DurationEventManager.getInstance().endDurationByKeyPair(eventId, middleKey);
        try {
            flushEvents();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ends the first record, in map order, whose key starts with eventId + middleKey.
     */
    public void endEventByPrefix(String eventId, String middleKey) {
        DurationEventManager.getInstance().endDurationByPrefixPair(eventId, middleKey);
        try {
            flushEvents();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the same eventId + arg1 + arg2 key as endEventWithArgs.
     */
    public void endEventByArgs(String eventId, String arg1, String arg2) {
        DurationEventManager.getInstance().endDurationByKey(eventId, arg1, arg2);
        try {
            flushEvents();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes only the file; beans still queued in memory stay and are written by the next flush.
     */
    public void clearCache() {
        deleteCacheFile();
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T erases to Throwable, so the original throwable is thrown unchanged. The
        // RuntimeException return type only lets callers write throw sneakyThrow(...) so that the
        // compiler sees the path end.
        throw (T) thrown;
    }
}
