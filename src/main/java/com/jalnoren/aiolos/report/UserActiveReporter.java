/*
 * Keeps a running total of foreground seconds for the session and turns each stay into a
 * UserActiveBean carrying that total, the init state and the current session id. start adds the
 * stay, builds the row, links the device reporter's completion to the done callback, then queues
 * the insert and the report together on the single background thread.
 */
package com.jalnoren.aiolos.report;

import com.jalnoren.aiolos.AiolosContext;
import com.jalnoren.aiolos.data.ActiveDatabase;
import com.jalnoren.aiolos.interfaces.DoneCallback;
import com.jalnoren.aiolos.interfaces.ReportCompleteCallback;
import com.jalnoren.aiolos.pojo.UserActiveBean;
import com.jalnoren.aiolos.util.BackgroundExecutor;
import com.jalnoren.aiolos.util.TimeUtils;

/**
 * The session's active time: each foreground stay becomes a row of ActiveDatabase, then the device
 * report uploads today's rows and the done callback follows.
 */
public class UserActiveReporter {
    /** Seconds of use in this session so far. */
    private long useDuration;
    /** 1 once the init report has succeeded in this process, else 0; rows carry it as isUpdate. */
    private int initState;
    private DoneCallback doneCallback;

    public void resetUseDuration() {
        useDuration = 0;
    }

    public void setInitState(int initState) {
        this.initState = initState;
    }

    public void setDoneCallback(DoneCallback doneCallback) {
        this.doneCallback = doneCallback;
    }

    public UserActiveBean buildUserActiveBean() {
        UserActiveBean bean = new UserActiveBean();
        bean.setIsUpdate(initState);
        bean.setSessionID(AiolosContext.getSessionInfo().getSessionId());
        bean.setCreateDate(TimeUtils.getCurrentTime());
        // A built bean counts no stay of its own; start overwrites seconds with the stay it
        // records.
        bean.setSeconds(0L);
        bean.setTotalSeconds(useDuration);
        return bean;
    }

    /** Stores a stay of the given seconds, then starts the device report. */
    public void start(long seconds) {
        // Example: stays of 20 s then 45 s give rows with seconds 20 and 45 and totals 20 and 65,
        // until resetUseDuration zeroes the sum.
        useDuration += seconds;
        final UserActiveBean bean = buildUserActiveBean();
        bean.setSeconds(seconds);
        final DeviceRegisterReporter reporter = DeviceInitReporter.getInstance().getRegisterUploader();
        // Set before the task is queued, so the callback is in place whenever the report ends;
        // with no doneCallback the completion is dropped.
        reporter.setCallback(new ReportCompleteCallback() {
            @Override
            public void onComplete() {
                if (doneCallback != null) {
                    doneCallback.onDone();
                }
            }
        });
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Same task, in this order, so the row is stored before the report begins.
                ActiveDatabase.getInstance().insert(bean);
                reporter.startReport();
            }
        });
    }
}
