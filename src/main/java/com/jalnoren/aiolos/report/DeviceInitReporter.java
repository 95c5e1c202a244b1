/*
 * Decides how the device start-up report is sent: either a full init upload or a lighter
 * device-register report. It also hands out lazily created collectors and uploaders. startInit
 * makes the decision at once when cached init data or a device id exists, and otherwise after a
 * delay. setOaidInfo and setAppSetId can trigger it sooner, and the initialized flag lets only the
 * first trigger run. needsInitReport compares the formatted dates of the registration time and the
 * last report with today. Honor and Huawei promote info set on this singleton is held in its
 * reporters until attachContext flushes it.
 */
package com.jalnoren.aiolos.report;

import android.content.Context;
import android.text.TextUtils;

import com.jalnoren.aiolos.AioloConfig;
import com.jalnoren.aiolos.AiolosContext;
import com.jalnoren.aiolos.data.DataCache;
import com.jalnoren.aiolos.interfaces.DelayedTask;
import com.jalnoren.aiolos.interfaces.DoneCallback;
import com.jalnoren.aiolos.interfaces.ReportCallback;
import com.jalnoren.aiolos.pojo.UserActiveBean;
import com.jalnoren.aiolos.promote.HonorPromoteReporter;
import com.jalnoren.aiolos.promote.HuaweiPromoteReporter;
import com.jalnoren.aiolos.report.device.CustomEventCollector;
import com.jalnoren.aiolos.report.device.DeviceInitUploader;
import com.jalnoren.aiolos.report.device.DeviceRegisterUploader;
import com.jalnoren.aiolos.report.device.ExceptionCollector;
import com.jalnoren.aiolos.report.device.PageCollector;
import com.jalnoren.aiolos.util.DateUtils;
import com.jalnoren.aiolos.util.DeviceIdStore;
import com.jalnoren.aiolos.util.DeviceUtils;
import com.jalnoren.aiolos.util.Logger;
import com.jalnoren.aiolos.util.NetworkUtil;
import com.jalnoren.aiolos.util.PrefsStore;
import com.jalnoren.aiolos.util.ThreadUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

public class DeviceInitReporter {
    private static final DeviceInitReporter instance = new DeviceInitReporter();
    private DeviceRegisterUploader registerUploader;
    private DeviceInitUploader initUploader;
    private PageCollector pageCollector;
    private ExceptionCollector exceptionCollector;
    private CustomEventCollector eventCollector;
    private UserActiveReporter userActiveReporter;
    /**
     * started records that startInit ran, and setOaidInfo reads it; initialized records that the
     * report decision ran, and it guards startInitReport.
     */
    private boolean started;
    private boolean initialized = false;
    private Context context;
    private HonorPromoteReporter honorReporter;
    private HuaweiPromoteReporter huaweiReporter;

    private DeviceInitReporter() {
    }

    /**
     * Runs at most once per instance. The first caller among startInit, the delayed task,
     * setOaidInfo and setAppSetId wins, and later calls return here. The use-duration counter is
     * reset before the report is chosen.
     */
    private void startInitReport() {
        if (initialized) {
            return;
        }
        initialized = true;
        getUserActiveReporter().resetUseDuration();
        reportInit();
    }

    /**
     * The full init report carries a UserActiveBean, while the register report does not. When init
     * is turned off in config, neither is sent.
     */
    private void reportInit() {
        if (!AioloConfig.getConfig().isEnableToInit()) {
            return;
        }
        if (needsInitReport()) {
            Logger.debug("【TJINIT】:进行初始化报道");
            UserActiveBean activeBean = getUserActiveReporter().buildUserActiveBean();
            getInitUploader().report(activeBean);
        } else {
            Logger.debug("【TJINIT】:进行设备报道");
            getRegisterUploader().startReport();
        }

    }

    /**
     * True when a full report is due: no cached init data, no known registration time,
     * registration on today's date, no recorded last report, or a last report on another date. It
     * returns false only for a device registered on an earlier date whose last report carries
     * today's date.
     */
    private boolean needsInitReport() {
        String initString = DataCache.getInstance().getInitData();
        if (TextUtils.isEmpty(initString)) {
            return true;
        }
        // Prefs are read first. The cached init JSON is parsed only when prefs hold 0, and a value
        // found there is written back so later calls skip the parse. A non-numeric deviceRegister
        // value makes parseLong throw to the caller.
        long registerTime = PrefsStore.getLong("AIOLOS_DEVICE_INIT_DATA_SAVE", 0);
        if (registerTime == 0) {
            // 从缓存读取deviceRegister时间戳
            Map<String, String> map = new Gson().fromJson(initString, new TypeToken<Map<String, String>>() {
            }.getType());
            if (map != null && map.containsKey("deviceRegister")) {
                String timeStr = map.get("deviceRegister");
                if (timeStr != null) {
                    registerTime = Long.parseLong(timeStr);
                    PrefsStore.putLong("AIOLOS_DEVICE_INIT_DATA_SAVE", registerTime);
                }
            }
        }

        if (registerTime == 0) {
            return true;
        }
        // Both times go through the same formatter, so equal strings mean the same formatted day.
        // A device registered today therefore gets the full report on every call that day.
        String nowDateString = DateUtils.formatDate(System.currentTimeMillis());
        String dateString = DateUtils.formatDate(registerTime);
        if (TextUtils.equals(nowDateString, dateString)) {
            return true;
        }
        long lastReportTime = PrefsStore.getLong("AIOLOS_DEVICE_INIT_LAST_REPORT", 0);
        if (lastReportTime == 0) {
            return true;
        }
        // Reaching this point means the device was registered on another day, so the full report
        // is sent again unless the last one carries today's date.
        String lastDateString = DateUtils.formatDate(lastReportTime);
        return !TextUtils.equals(lastDateString, nowDateString);
    }

    /**
     * Domestic devices need appSetId and others need oaid; either one being non-empty lets
     * startInit report at once. setOaidInfo ignores oaid on domestic devices, so only setAppSetId
     * fills the domestic case.
     */
    private boolean hasDeviceIds() {
        if (DeviceUtils.isDomestic()) {
            return !TextUtils.isEmpty(AioloConfig.appSetId);
        }
        return !TextUtils.isEmpty(AioloConfig.oaid);
    }

    /**
     * Flushes the pending info in honorReporter. Nothing happens if setHonorPromoteInfo was never
     * called.
     */
    private void flushHonorPromoteInfo() {
        if (getHonorReporter() != null) {
            getHonorReporter().flushPendingPromoteInfo();
        }
    }

    /**
     * Flushes the pending info in huaweiReporter. Nothing happens if setHuaweiPromoteInfo was never
     * called.
     */
    private void flushHuaweiPromoteInfo() {
        if (getHuaweiReporter() != null) {
            getHuaweiReporter().flushPendingPromoteInfo();
        }
    }

    public static synchronized DeviceInitReporter getInstance() {
        return instance;
    }

    /**
     * Built on first use from the global AiolosContext, not from the Context field that
     * attachContext sets.
     */
    public PageCollector getPageCollector() {
        if (pageCollector == null) {
            pageCollector = new PageCollector(AiolosContext.getInstance().getContext());
        }
        return pageCollector;
    }

    /**
     * Also built from AiolosContext's Context; recordEvent sends to it.
     */
    public ExceptionCollector getExceptionCollector() {
        if (exceptionCollector == null) {
            exceptionCollector = new ExceptionCollector(AiolosContext.getInstance().getContext());
        }
        return exceptionCollector;
    }

    public CustomEventCollector getEventCollector() {
        if (eventCollector == null) {
            eventCollector = new CustomEventCollector();
        }
        return eventCollector;
    }

    /**
     * True once attachContext has stored a non-null Context.
     */
    public boolean isContextSet() {
        return context != null;
    }

    /**
     * The register uploader gets the same single UserActiveReporter that this class resets in
     * startInitReport and onResume.
     */
    public DeviceRegisterUploader getRegisterUploader() {
        if (registerUploader == null) {
            registerUploader = new DeviceRegisterUploader();
            registerUploader.setUserActiveReporter(getUserActiveReporter());
        }
        return registerUploader;
    }

    public void startInit() {
        // 防止重复初始化
        if (started) {
            return;
        }
        started = true;
        // With cached init data, or with the device id this region needs, the report starts now;
        // otherwise it is delayed.
        if (!TextUtils.isEmpty(DataCache.getInstance().getInitData()) || hasDeviceIds()) {
            Logger.debug("【TJINIT】:本地有数据，直接进行初始化报道");
            startInitReport();
        } else {
            Logger.debug("【TJINIT】:无缓存数据或者必要数据为空，等待必要数据");
            // 8000 for domestic devices, 3000 otherwise. When the task fires, the report runs even
            // if the ids are still empty. If setAppSetId or setOaidInfo triggers it first, the
            // task finds initialized set and does nothing.
            long initDelay = DeviceUtils.isDomestic()
                    ? 8000L
                    : 3000L;
            ThreadUtil.postDelayed(new DelayedTask() {
                @Override
                public void run() {
                    startInitReport();
                }
            }, initDelay);
        }
    }

    public DeviceInitUploader getInitUploader() {
        if (initUploader == null) {
            initUploader = new DeviceInitUploader();
        }
        return initUploader;
    }

    /**
     * Uses the Context from attachContext and returns either "ad" or the empty string.
     */
    public String getAdSource() {
        return DeviceUtils.hasAdSource(context) ? "ad" : "";
    }

    public UserActiveReporter getUserActiveReporter() {
        if (userActiveReporter == null) {
            userActiveReporter = new UserActiveReporter();
        }
        return userActiveReporter;
    }

    /**
     * Null until setHonorPromoteInfo has run, which is why the flush and report methods check for
     * null.
     */
    public HonorPromoteReporter getHonorReporter() {
        return honorReporter;
    }

    public HuaweiPromoteReporter getHuaweiReporter() {
        return huaweiReporter;
    }

    /**
     * 设置 Context（延迟初始化）
     */
    public void attachContext(Context ctx) {
        // The context is set first. The flushes act only on reporters already created by
        // setHuaweiPromoteInfo or setHonorPromoteInfo.
        this.context = ctx;
        flushHuaweiPromoteInfo();
        flushHonorPromoteInfo();
    }

    /**
     * A new session resets the duration counter first. A gap longer than
     * DeviceUtils.getMaxDuration runs the init decision again and may send the full report; a
     * shorter gap sends only the register report. Unlike startInitReport, this path has no
     * once-only guard.
     */
    public void onResume(boolean newSession, long duration) {
        if (newSession) {
            getUserActiveReporter().resetUseDuration();
        }
        if (duration > DeviceUtils.getMaxDuration()) {
            reportInit();
        } else {
            getRegisterUploader().startReport();
        }
    }

    /**
     * The gaid is only logged; nothing stores it.
     */
    public void onGaid(String gaid) {
        Logger.debug("【TJINIT】:获取Gaid数据,gaid=" + gaid);
    }

    /**
     * Creates the Huawei reporter on the first call and passes new info to that same reporter on
     * later calls. The info is held there until attachContext flushes it.
     */
    public void setHuaweiPromoteInfo(String virtualChannel, String clickTime, String installCompleteTime, String trackId) {
        if (huaweiReporter == null) {
            huaweiReporter = new HuaweiPromoteReporter();
        }
        huaweiReporter.setPromoteInfo(virtualChannel, clickTime, installCompleteTime, trackId);
    }

    public void onDuration(long duration) {
        // Accepts 1 to 21600 inclusive; the log names the upper bound six hours, so the unit here
        // is seconds. For example, 0 and 21601 are both dropped.
        if (duration < 1L || duration > 21600L) {
            Logger.debug("【TJINIT】:在前台时间小于1s获大于6小时，属于无效数据，不执行设备报道");
            return;
        }
        getUserActiveReporter().start(duration);
    }

    public void onDurationWithCallback(long duration, final ReportCallback callback) {
        // Out-of-range durations answer "f" at once. In range, "f" is sent when UserActiveReporter
        // signals done, and the done callback is set before start so it is in place when start
        // runs.
        if (duration < 1L || duration > 21600L) {
            Logger.debug("【TJINIT】:在前台时间小于1s获大于6小时，属于无效数据，直接退出");
            if (callback != null) {
                callback.onReport("f");
            }
            return;
        }
        getUserActiveReporter().setDoneCallback(new DoneCallback() {
            @Override
            public void onDone() {
                if (callback != null) {
                    callback.onReport("f");
                }
            }
        });
        getUserActiveReporter().start(duration);
    }

    public void recordPageView(long beginTime, String pageTitle, int reportStrategy, long ptMax, long ptMin) {
        getPageCollector().recordPageView(beginTime, pageTitle, reportStrategy, ptMax, ptMin);
    }

    public void recordEvent(String eventName, int value) {
        // Dropped, not queued, when offline; the check uses the Context set by attachContext.
        if (!NetworkUtil.isNetworkAvailable(context)) {
            return;
        }
        getExceptionCollector().recordEvent(eventName, value);
    }

    public void recordCustomEvent(long beginTime, String eventName, Map<String, String> param) {
        if (!NetworkUtil.isNetworkAvailable(context)) {
            return;
        }
        getEventCollector().recordCustomEvent(beginTime, eventName, param);
    }

    public void setOaidInfo(Context context, String oaid, String vaid, String aaid) {
        // Ignored when the context is null or the device is domestic. The ids go both into
        // AioloConfig fields, which hasDeviceIds reads, and into DeviceIdStore.
        if (context == null) {
            return;
        }
        if (DeviceUtils.isDomestic()) {
            return;
        }
        Logger.debug("【TJINIT】:外部主动设置Msa数据,oaid=" + oaid);
        AioloConfig.oaid = oaid;
        AioloConfig.vaid = vaid;
        AioloConfig.aaid = aaid;
        DeviceIdStore.saveOaid(context, oaid);
        DeviceIdStore.saveVaid(context, vaid);
        DeviceIdStore.saveAaid(context, aaid);
        // Before startInit has run, nothing is triggered here; startInit will later find the oaid
        // and report at once.
        if (started) {
            Logger.debug("【TJINIT】:已经在OnCreate进行初始化");
            startInitReport();
        } else {
            Logger.debug("【TJINIT】:未在OnCreate进行初始化");
        }
    }

    /**
     * No region or started check here, so this can trigger the report before startInit. startInit
     * still sets started later, but its startInitReport call then returns early.
     */
    public void setAppSetId(String appSetId) {
        Logger.debug("【TJINIT】:获取appSetId数据,appSetId=" + appSetId);
        AioloConfig.appSetId = appSetId;
        DeviceIdStore.saveAppSetId(appSetId);
        startInitReport();
    }

    /**
     * Same pattern as setHuaweiPromoteInfo: the reporter is created once and holds the info until
     * attachContext flushes it.
     */
    public void setHonorPromoteInfo(String virtualChannel, String clickTime, String installCompleteTime, String trackId) {
        if (honorReporter == null) {
            honorReporter = new HonorPromoteReporter();
        }
        honorReporter.setPromoteInfo(virtualChannel, clickTime, installCompleteTime, trackId);
    }

    /**
     * Tells each reporter that exists that its held info was reported, and skips the null ones.
     */
    public void onPromoteInfoReported() {
        if (getHonorReporter() != null) {
            getHonorReporter().onPromoteInfoReported();
        }
        if (getHuaweiReporter() != null) {
            getHuaweiReporter().onPromoteInfoReported();
        }
    }

}
