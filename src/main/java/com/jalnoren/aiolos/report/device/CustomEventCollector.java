/*
 * Turns a named custom event into an EventBean with the current session id and app version, adds
 * it to EventRecorder and flushes at once. Type "0" with extra "0" marks a plain event, and value
 * holds the begin time in ms.
 */
package com.jalnoren.aiolos.report.device;

import com.jalnoren.aiolos.AioloConfig;
import com.jalnoren.aiolos.AiolosContext;
import com.jalnoren.aiolos.pojo.EventBean;
import com.jalnoren.aiolos.report.EventRecorder;
import com.google.gson.Gson;

import java.util.Map;

/**
 * Custom events: a plain event at its begin time, its parameters as JSON in arg1.
 */
public class CustomEventCollector {

    public void recordCustomEvent(long beginTime, String eventName, Map<String, String> param) {
        EventBean bean = new EventBean();
        bean.setEventid(eventName);
        bean.setEventSessionid(AiolosContext.getSessionInfo().getSessionId());
        bean.setEventType("0");
        bean.setEventValue("" + beginTime);
        bean.setEventExtra("0");
        // A null map leaves arg1 null; a map such as {a=1} is stored as {"a":"1"}.
        bean.setEventArg1(param == null ? null : new Gson().toJson(param));
        bean.setAppversion(AioloConfig.appVersion);
        EventRecorder.getInstance().addEventBean(bean);
        EventRecorder.getInstance().flushEvents();
    }
}
