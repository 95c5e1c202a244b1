/*
 * Measures how long a page stayed shown, drops stays outside the caller's bounds, and hands the
 * rest to EventRecorder as a duration event in the current session, flushing at once.
 */
package com.jalnoren.aiolos.report.device;

import android.content.Context;

import com.jalnoren.aiolos.AioloConfig;
import com.jalnoren.aiolos.AiolosContext;
import com.jalnoren.aiolos.pojo.EventBean;
import com.jalnoren.aiolos.report.EventRecorder;
import com.jalnoren.aiolos.util.TimeUtils;

/**
 * Page views: a duration event (type "10") named by the page.
 */
public class PageCollector {

    public PageCollector(Context context) {
    }

    /**
     * A page shown from beginTime until now. Stays shorter than ptMin or longer than ptMax (ms) are
     * dropped. reportStrategy is not used: page views wait in event.cache for the next upload.
     */
    public void recordPageView(long beginTime, String pageTitle, int reportStrategy, long ptMax, long ptMin) {
        // Example: begin 10 000 and now 13 500 give 3 500 ms, which is kept when ptMin is 1 000
        // and ptMax is 60 000.
        long duration = TimeUtils.getCurrentTime() - beginTime;
        // Both bounds are inclusive: a stay equal to ptMin or ptMax is recorded.
        if (duration < ptMin || duration > ptMax) {
            return;
        }
        EventBean bean = new EventBean();
        bean.setEventid(pageTitle);
        bean.setEventSessionid(AiolosContext.getSessionInfo().getSessionId());
        bean.setEventType("10");
        bean.setEventValue("" + beginTime);
        // Value holds the start and extra the length, so start plus extra is when the stay ended.
        bean.setEventExtra("" + duration);
        bean.setAppversion(AioloConfig.appVersion);
        EventRecorder.getInstance().addEventBean(bean);
        EventRecorder.getInstance().flushEvents();
    }
}
