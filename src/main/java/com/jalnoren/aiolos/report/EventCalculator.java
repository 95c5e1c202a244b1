/*
 * Aggregates counted events of type "20" in memory, so repeats fold into one bean instead of one
 * bean per call. Each add builds a bean, and accumulate merges it into a map keyed by Md5Utils.md5
 * of the bean's getMd5Arg, with length argument 16. EventRecorder.mergeCalcEvents later moves the
 * map's beans into its event list and calls clearEvents.
 */
package com.jalnoren.aiolos.report;

import com.jalnoren.aiolos.AioloConfig;
import com.jalnoren.aiolos.AiolosContext;
import com.jalnoren.aiolos.crypto.Md5Utils;
import com.jalnoren.aiolos.util.TimeUtils;
import com.jalnoren.aiolos.pojo.EventCalculateBean;

import java.util.HashMap;
import java.util.Map;

public class EventCalculator {

    private EventCalculator() {
    }

    private static final EventCalculator instance = new EventCalculator();

    public static synchronized EventCalculator getInstance() {
        return instance;
    }

    /**
     * Stays null until initMap, and accumulate drops every event while it is null, so
     * EventRecorder.init must run before counting starts.
     */
    private Map<String, EventCalculateBean> eventMap;

    public void addEvent(String eventId, int eventCount) {
        EventCalculateBean bean = new EventCalculateBean();
        bean.setEventid(eventId);
        bean.setEventSessionid(AiolosContext.getSessionInfo().getSessionId());
        bean.setEventType("20");
        bean.setEventValue("" + TimeUtils.getCurrentTime());
        bean.setAppversion(AioloConfig.appVersion);
        accumulate(bean, eventCount);
    }

    public void initMap() {
        eventMap = new HashMap<>();
    }

    public Map<String, EventCalculateBean> getEventMap() {
        return eventMap;
    }


    public void addEventWithArgs(String eventId, String eventArg1, String eventArg2, int eventCount) {
        EventCalculateBean bean = new EventCalculateBean();
        bean.setEventid(eventId);
        bean.setEventSessionid(AiolosContext.getSessionInfo().getSessionId());
        bean.setEventType("20");
        bean.setEventValue("" + TimeUtils.getCurrentTime());
        bean.setEventArg1(eventArg1);
        bean.setEventArg2(eventArg2);
        bean.setAppversion(AioloConfig.appVersion);
        accumulate(bean, eventCount);
    }

    /**
     * 合成一种key 有则累加，没则创建
     */
    private void accumulate(EventCalculateBean eventBean, int eventCount) {

        if(eventMap == null) return;

        if (eventCount <= 0) {
            eventCount = 1;
        }

        String key = Md5Utils.md5(eventBean.getMd5Arg(), 16);

        // Worked case: adding with count 0 and then with count 3, for beans that give the same
        // getMd5Arg, first stores count 1. The second add raises the first bean to 4, sets
        // eventExtra to "4" and eventValue to the latest time, and discards the second bean.
        if (!eventMap.containsKey(key)) {
            eventBean.setEventExtra(String.valueOf(eventCount));
            eventBean.setCount(eventCount);
            eventMap.put(key, eventBean);
        } else {
            EventCalculateBean searchBean = eventMap.get(key);
            if (null != searchBean) {
                int total = searchBean.getCount() + eventCount;
                searchBean.setEventExtra(String.valueOf(total));
                searchBean.setCount(total);
                searchBean.setEventValue("" + TimeUtils.getCurrentTime());
            }
        }
    }

    /**
     * 清空计算事件数据
     */
    public void clearEvents() {
        // Called after the beans have been handed to EventRecorder, so the same counts are not
        // merged twice.
        if (eventMap != null) {
            eventMap.clear();
        }
    }
}
