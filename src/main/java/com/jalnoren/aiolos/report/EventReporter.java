/*
 * Turns an app stop into a cached foreground-duration event and uploads all cached events, with
 * app and device info, in one POST. onAppStop and onAppStopWithCallback fill EventRecord, push it
 * to EventRecorder, add the duration to a stored total and call startUpload. That total goes to
 * the last-use listener and is reset on the next foreground. The uploading flag allows one request
 * at a time, and the outcome reaches a ReportCallback only for type-3 starts. A server status of
 * "1" clears the event cache and ends several trackers' state. The Context these methods use comes
 * from init or attachContext.
 */
package com.jalnoren.aiolos.report;

import android.content.Context;
import android.text.TextUtils;

import com.jalnoren.aiolos.Aiolos;
import com.jalnoren.aiolos.AioloConfig;
import com.jalnoren.aiolos.AiolosContext;
import com.jalnoren.aiolos.data.DataCache;
import com.jalnoren.aiolos.interfaces.IGetAppLastUseDurationListener;
import com.jalnoren.aiolos.interfaces.ReportCallback;
import com.jalnoren.aiolos.interfaces.UseDurationListener;
import com.jalnoren.aiolos.error.ErrorLogger;
import com.jalnoren.aiolos.network.HttpFacade;
import com.jalnoren.aiolos.pojo.AppBean;
import com.jalnoren.aiolos.pojo.DataBean;
import com.jalnoren.aiolos.pojo.DevBean;
import com.jalnoren.aiolos.pojo.EventBean;
import com.jalnoren.aiolos.report.storage.EventStorage;
import com.jalnoren.aiolos.util.DeviceUtils;
import com.jalnoren.aiolos.util.Logger;
import com.jalnoren.aiolos.util.NetworkUtil;
import com.jalnoren.aiolos.util.PrefsStore;
import com.jalnoren.aiolos.util.TimeUtils;
import com.jalnoren.aiolos.util.UrlConfig;
import com.google.gson.Gson;
import com.ralbetec.jalnoren.safe.SafeBean;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 事件上报管理：记录前台时长并上传缓存的事件数据。
 */
public class EventReporter {

    private static final EventReporter instance = new EventReporter();
    /**
     * Prefs key for the summed foreground duration: the stop methods add to it, and
     * recordLastUseDuration reads it and sets it back to 0.
     */
    private String lastUseDurationKey = "aiolos_last_use_duration";
    /**
     * Keyed by the listener's class name, so a second listener of the same class replaces the
     * first.
     */
    private Map<String, UseDurationListener> listeners = new HashMap<>();
    /**
     * Holds the last callback given to onAppStopWithCallback; invokeCallback answers it only while
     * reportType is 3.
     */
    private ReportCallback pendingCallback;
    /**
     * Set when a request starts; cleared by finishUpload or when there is nothing to send.
     */
    private boolean uploading;
    private Context context;
    private IGetAppLastUseDurationListener durationListener;
    private boolean attached;  // 标记是否已调用 attachContext
    private EventRecord currentRecord;
    /**
     * 2 from onAppStop and 3 from onAppStopWithCallback; only 3 lets invokeCallback answer.
     */
    private int reportType;
    private boolean safeInfoReported = false;

    private EventReporter() {
    }

    /**
     * 将本次记录（含前台时长）作为事件写入事件缓存。
     */
    private void reportCurrentRecord() {
        // The record is reused across stops, and its fields are overwritten rather than reset. The
        // event has type "10", and eventExtra carries the duration as text.
        if (currentRecord != null) {
            EventBean bean = new EventBean();
            bean.setEventid(currentRecord.getEventId());
            bean.setEventValue(currentRecord.getEventValue() + "");
            bean.setEventSessionid(currentRecord.getSessionId());
            bean.setEventExtra("" + currentRecord.getForegroundDuration());
            bean.setEventType("10");
            bean.setAppversion(AioloConfig.appVersion);
            EventRecorder.getInstance().addEventBean(bean);

            // A failure in merge or flush is only printed, so the upload that follows in the stop
            // methods still runs.
            try {
                EventRecorder.getInstance().mergeCalcEvents();// 合并所有事件
                EventRecorder.getInstance().flushEvents();// 刷新所有事件
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 将缓存的事件与应用、设备信息一起打包上传。
     */
    private void uploadEvents() {
        // While a request is in flight, a second call returns here without sending, and
        // startUpload does not call the pending callback for it.
        if (uploading) {
            Logger.debug("【事件】:正在提交");
            return;
        } else {
            uploading = true;
        }
        List<String> list = EventRecorder.getInstance().getEventData();
        // With a null or empty list, the flag is cleared but finishUpload is not called, so no
        // callback runs for an empty cache.
        if (list != null && list.size() > 0) {
            // 【构建 app 和 dev 信息】
            AppBean appBean = AppInfoProvider.getInstance().getAppBean();
            DevBean devBean = DeviceInfo.getInstance().createDevBean();
            DataBean dataBean = new DataBean();
            dataBean.setApp(appBean);
            dataBean.setDev(devBean);
            dataBean.setEvents(list);

            // 【构建应用运行的上传数据 data】
            String dataJson = EventStorage.buildDataJson(context, dataBean);

            // 【构建提交对象】
            Map<String, String> data = new HashMap<>();
            data.put("data", dataJson);//上报数据节点

            // 【提交】
            HttpFacade.getInstance().postWithHeader(UrlConfig.getEventUrl(), data, new Callback() {
                // Every branch of this callback ends in finishUpload, which clears the flag so the
                // next startUpload can send.
                @Override
                public void onFailure(Call call, IOException e) {
                    ErrorLogger.logError("1004", e.getMessage());
                    finishUpload();
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        if (response.isSuccessful()) {
                            String resultData = response.body().string();
                            JSONObject jsonObject = new JSONObject(resultData);
                            String status = jsonObject.getString("status");
                            // HTTP success alone is not enough: the body must be JSON with status
                            // "1". Any other status is logged under 1007, and a body that is not
                            // JSON or has no status throws and is logged under 1006.
                            if ("1".equals(status)) {
                                // 上报成功，清除缓存和统计状态
                                EventRecorder.getInstance().clearCache();
                                AppTracker.getInstance().reportAppUsage();
                                LaunchTracker.getInstance().onLaunchEnd();
                                AppInfoManager.getInstance().refresh(context);
                                SessionTracker.getInstance().endSession();
                                ReportTimer.getInstance().cancelTimer();
                                Logger.debug("【sdk-aiolos】upload success!");
                                ErrorLogger.logSuccess("成功");
                            } else {
                                ErrorLogger.logError("1007", status);
                            }
                            finishUpload();
                        } else {
                            ErrorLogger.logError("1005", response.code() + "");
                            response.close();
                            finishUpload();
                        }
                    } catch (Exception e) {
                        ErrorLogger.logError("1006", e.getMessage());
                        e.printStackTrace();
                        finishUpload();
                    }
                }
            }, "111200");
        } else {
            uploading = false;
        }
    }

    /**
     * Records a fixed event on every call. The stored total goes to the listener only when it is
     * positive, and is then set to 0 so each total is delivered once. For example, stops of 30 and
     * 45 add up to 75, which the next foreground delivers before resetting. Without a listener,
     * the total is still set to 0.
     */
    private void recordLastUseDuration() {
        Aiolos.getInstance().recordEvent("app-83453d9998a24a0f821b456ecb907b78");
        long duration = PrefsStore.getLong(context, lastUseDurationKey, 0);
        if (duration > 0) {
            if (durationListener != null) {
                durationListener.receive(duration);
            }
            PrefsStore.putLong(context, lastUseDurationKey, 0);
        }
    }

    public static synchronized EventReporter getInstance() {
        return instance;
    }

    /**
     * With no cached init data, this returns false and asks the init uploader to retry. Otherwise
     * the result depends only on DeviceIdLogic having a device id.
     */
    private boolean checkInitData() {
        if (TextUtils.isEmpty(DataCache.getInstance().getInitData())) {
            Logger.debug("【事件】:初始化数据不存在");
            // 重新执行初始化请求
            DeviceInitReporter.getInstance().getInitUploader().retryPendingReport();
            return false;
        }
        Logger.debug("【事件】:初始化数据存在");
        return DeviceIdLogic.getInstance().hasDeviceId();
    }

    /**
     * The callback, gated by reportType, runs before the guard is freed.
     */
    private void finishUpload() {
        invokeCallback(pendingCallback);
        uploading = false;
    }

    public void dispatchUseDuration(boolean visible, long useDuration) {
        if (listeners != null && listeners.size() > 0) {
            for (Map.Entry<String, UseDurationListener> entry : listeners.entrySet()) {
                entry.getValue().onVisibility(visible, useDuration);
            }
        }
    }

    /**
     * Sets the Context and a fresh EventRecord but not attached, so markBaseUnitOnce writes
     * nothing until attachContext runs.
     */
    public void init(Context context, String appId, String appKey) {
        this.context = context;
        currentRecord = new EventRecord();
    }

    private void notifyListenersDuration(long duration) {
        if (listeners != null && listeners.size() > 0) {
            for (Map.Entry<String, UseDurationListener> entry : listeners.entrySet()) {
                entry.getValue().onDuration(duration);
            }
        }
    }

    public void onAppForeground() {
        recordLastUseDuration();
        // 进入前台时，通知监听器前台可见，时长传 0
        dispatchUseDuration(true, 0);
    }

    public void saveEvent(String eventId, String extra) {
        EventStorage.saveEvent(context, eventId, extra);
    }

    /**
     * Writes "base_u_n" = "1" for a duration over 10, in the caller's unit, and only after
     * attachContext; a duration of 10 or less leaves the value as it is. Nothing here clears it.
     */
    private void markBaseUnitOnce(long duration) {
        if (!attached) {
            return;  // 未调用 attachContext 时不记录
        }
        if (duration > 10L) {
            PrefsStore.putString(context, "base_u_n", "1");
        }
    }

    /**
     * Unlike onAppForeground, the caller's useDuration is passed on, and the stored total is
     * delivered only when visible is true.
     */
    public void onAppVisibility(boolean visible, long useDuration) {
        if (visible) {
            recordLastUseDuration();
        }
        dispatchUseDuration(visible, useDuration);
    }

    /**
     * Runs once per instance: the flag is set before the work, so a failure inside is not retried.
     * prepareSafeInfo runs before its fields are read into SafeBean.
     */
    public void recordSafeInfo() {
        if (safeInfoReported) {
            return;
        }
        safeInfoReported = true;
        try {
            AioloConfig.prepareSafeInfo();
            SafeBean safeBean = new SafeBean(AioloConfig.packageName, AioloConfig.privateName,
                    AioloConfig.abstractName, AioloConfig.continueName, AioloConfig.strictfpName,
                    AioloConfig.volatileName, AioloConfig.interfaceName, AioloConfig.transientName,
                    AioloConfig.implementsName, AioloConfig.instanceofName, AioloConfig.bValue,
                    AioloConfig.aValue, AioloConfig.protectedName, AioloConfig.synchronizedName);
            String value = new Gson().toJson(safeBean);
            Aiolos.getInstance().recordEvent("GC80F37FA_AF24_EE8E_C131_B77CCCB4064B", value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void storeKeyValue(String key, String value) {
        EventStorage.saveKeyValue(context, key, value);
    }

    /**
     * 应用停止时记录本次前台时长并开始上报。
     * 累计的使用时长保存在本地，下次进入前台时回调给监听器。
     */
    public void onAppStop(long duration) {
        try {
            // The event value is now minus the foreground duration. For example, now 1,000,000 and
            // duration 30,000 give 970,000. Both must use the same unit as
            // TimeUtils.getCurrentTime.
            long endTime = TimeUtils.getCurrentTime() - duration;
            // Adds this stop to the stored total, which the next foreground then delivers.
            long lastUseTime = PrefsStore.getLong(context, lastUseDurationKey, 0);

            // 累加本次时长并保存到本地
            PrefsStore.putLong(context, lastUseDurationKey, lastUseTime + duration);

            // init may not have run, so the record is created when first needed.
            if (currentRecord == null) {
                currentRecord = new EventRecord();
            }
            currentRecord.setEventValue(endTime);
            currentRecord.setSessionId(AiolosContext.getSessionInfo().getSessionId());
            currentRecord.setEventId("app-234e475b42244c488f7b7c6c6a16dc6c");
            currentRecord.setForegroundDuration(duration);
            markBaseUnitOnce(duration);
            reportCurrentRecord();

            // Sent only for non-domestic devices with init enabled and a minimum duration above
            // 1000; recordSafeInfo then allows it only once.
            if (!DeviceUtils.isDomestic() && AioloConfig.getConfig().isEnableToInit() && DeviceUtils.getMinDuration() > 1000) {
                recordSafeInfo();
            }

            // Type 2, so no ReportCallback is answered for this upload.
            startUpload(2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like onAppStop, except that listeners get onDuration first, safe info is not recorded,
     * and a callback is stored before a type-3 upload.
     */
    public void onAppStopWithCallback(long duration, ReportCallback callback) {
        try {
            long endTime = TimeUtils.getCurrentTime() - duration;
            notifyListenersDuration(duration);
            long lastUseTime = PrefsStore.getLong(context, lastUseDurationKey, 0);
            PrefsStore.putLong(context, lastUseDurationKey, lastUseTime + duration);

            if (currentRecord == null) {
                currentRecord = new EventRecord();
            }
            currentRecord.setEventValue(endTime);
            currentRecord.setSessionId(AiolosContext.getSessionInfo().getSessionId());
            currentRecord.setEventId("app-234e475b42244c488f7b7c6c6a16dc6c");
            currentRecord.setForegroundDuration(duration);
            markBaseUnitOnce(duration);
            reportCurrentRecord();
            // Stored before startUpload so its early exits and the network callback can answer it.
            pendingCallback = callback;
            startUpload(3);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setLastUseDurationListener(IGetAppLastUseDurationListener listener) {
        this.durationListener = listener;
    }

    public void addListener(UseDurationListener listener) {
        String key = listener.getClass().getName();
        listeners.put(key, listener);
    }

    /**
     * 设置 Context（延迟初始化）
     */
    public void attachContext(Context ctx) {
        this.context = ctx;
        this.attached = true;
    }

    public void startUpload(int type) {
        // The type is kept in a field and read again when the network callback finishes. A type-2
        // start during an upload keeps it, so a waiting type-3 callback still fires.
        if (!uploading || type == 3) {
            reportType = type;
        }

        // Offline, missing init data, and errors all answer the callback at once and leave the
        // uploading flag unchanged.
        if (!NetworkUtil.isNetworkAvailable(context)) {
            invokeCallback(pendingCallback);
        } else {
            try {
                if (checkInitData()) {
                    ErrorLogger.logSuccess("开始");
                    uploadEvents();
                } else {
                    // 初始化数据或设备标识不可用时不上报，直接回调
                    invokeCallback(pendingCallback);
                }
            } catch (Exception e) {
                e.printStackTrace();
                invokeCallback(pendingCallback);
            }
        }
    }

    /**
     * The same "e" is sent for success and for every failure, so the callback only marks that the
     * report finished.
     */
    private void invokeCallback(ReportCallback callback) {
        if (reportType != 3) {
            return;
        }
        if (callback != null) {
            callback.onReport("e");
        }
    }

    public void recordEventValue(String eventId, String value) {
        EventStorage.saveEventValue(context, eventId, value);
    }

    public void removeEvent(String eventId) {
        EventStorage.deleteEvent(context, eventId);
    }

    /**
     * Mutable holder for the latest stop. reportCurrentRecord copies it into an EventBean, and the
     * next stop overwrites it.
     */
    class EventRecord {
        private String sessionId;
        private String eventId;
        private long eventValue;
        private long foregroundDuration;

        public void setEventId(String eventId) {
            this.eventId = eventId;
        }

        public String getSessionId() {
            return sessionId;
        }

        public String getEventId() {
            return eventId;
        }

        public long getEventValue() {
            return eventValue;
        }

        /**
         * Logs on every read; reportCurrentRecord reads it once per stop.
         */
        public long getForegroundDuration() {
            Logger.debug("【事件】:【统计时长】:在前台时长" + foregroundDuration);
            return foregroundDuration;
        }

        public void setEventValue(long eventValue) {
            this.eventValue = eventValue;
        }

        public void setSessionId(String sessionId) {
            this.sessionId = sessionId;
        }

        public void setForegroundDuration(long foregroundDuration) {
            this.foregroundDuration = foregroundDuration;
        }
    }

}
