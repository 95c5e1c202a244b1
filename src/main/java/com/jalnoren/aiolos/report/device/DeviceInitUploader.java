/*
 * Sends the one-time device-init report and handles what follows it. report builds a single
 * UserActiveBean with zeroed counters from the click data, wraps it in an UploadBean with any
 * Huawei or Honor promote info and the ad source, and posts it as JSON once the network and
 * ActiveDatabase are ready. A "0" result caches the "initdata" object, records timestamps,
 * notifies the configured init callback at most once, and then starts the register uploader. Any
 * other outcome goes through handleFailure, which schedules delayed resends of pendingBean. The
 * requesting flag blocks overlapping calls, and it has to be cleared on each exit so that later
 * report or retryPendingReport calls are not ignored.
 */
package com.jalnoren.aiolos.report.device;

import android.content.Context;
import android.text.TextUtils;

import com.jalnoren.aiolos.AioloConfig;
import com.jalnoren.aiolos.AiolosContext;
import com.jalnoren.aiolos.report.AppInfoManager;
import com.jalnoren.aiolos.crypto.CryptoCodec;
import com.jalnoren.aiolos.data.ActiveDatabase;
import com.jalnoren.aiolos.data.DataCache;
import com.jalnoren.aiolos.error.ErrorLogger;
import com.jalnoren.aiolos.interfaces.DbReadyCallback;
import com.jalnoren.aiolos.interfaces.DelayedTask;
import com.jalnoren.aiolos.network.HttpClientManager;
import com.jalnoren.aiolos.pojo.DeviceInitData;
import com.jalnoren.aiolos.pojo.UploadBean;
import com.jalnoren.aiolos.pojo.UserActiveBean;
import com.jalnoren.aiolos.report.DeviceInitReporter;
import com.jalnoren.aiolos.util.CryptoKeys;
import com.jalnoren.aiolos.util.Logger;
import com.jalnoren.aiolos.util.NetworkUtil;
import com.jalnoren.aiolos.util.PrefsStore;
import com.jalnoren.aiolos.util.ThreadUtil;
import com.jalnoren.aiolos.util.UrlConfig;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 设备初始化报道上传器
 * <p>
 * 负责首次安装上报逻辑
 * 上报成功后会：
 * 1. 保存初始化数据
 * 2. 保存最后报道时间
 * 3. 通知外部初始化完成
 * 4. 处理推广URL
 */
public class DeviceInitUploader {

    // 当前是否正在请求
    private boolean requesting;

    // 是否通知外部
    private boolean notified;

    // 重试次数
    private int retryCount = 3;

    /**
     * Holds the last bean built by report, which handleFailure and retryPendingReport resend. A
     * resend keeps the same session ID and create date but reads the promote info and ad source
     * again.
     */
    private UserActiveBean pendingBean;

    /**
     * 处理上报失败
     */
    private void handleFailure() {
        // 还原状态
        DeviceInitReporter.getInstance().getUserActiveReporter().setInitState(0);
        // retryCount starts at 3 and drops only when a delayed retry actually runs. Four failures
        // in a row therefore give three retries (four sends) before the else branch resets the
        // counter.
        if (retryCount > 0) {
            ThreadUtil.postDelayed(new DelayedTask() {
                @Override
                public void run() {
                    retryCount--;
                    // requesting stays true until the delayed retry fires, so report calls made
                    // during the delay are dropped as already in progress.
                    requesting = false;
                    report(pendingBean);
                }
            });
        } else {
            // With retries used up, the counter and flag are reset so that a later report or
            // retryPendingReport starts a fresh cycle of three retries.
            retryCount = 3;
            requesting = false;
            //上报初始化失败,检查缓存中是否有其他上报数据,检查一下
            if (!TextUtils.isEmpty(DataCache.getInstance().getInitData())) {
                // The register uploader starts only when init data is already cached, even
                // after init has failed.
                DeviceInitReporter.getInstance().getRegisterUploader().startReport();
            }
        }
    }

    /**
     * 保存最后报道时间
     */
    private void saveLastReportTime() {
        // Stores the time of the latest successful init report, in epoch milliseconds.
        PrefsStore.putLong("AIOLOS_DEVICE_INIT_LAST_REPORT", System.currentTimeMillis());
    }

    /**
     * 记录设备初始化数据首次保存的时间
     *
     * @param initData 初始化数据
     */
    private void saveFirstInitDataTime(String initData) {
        // Empty init data leaves the first-save time unset, so a later non-empty response can
        // still record it.
        if (TextUtils.isEmpty(initData)) {
            return;
        }

        // 仅在初次存储时记录时间
        if (PrefsStore.getLong("AIOLOS_DEVICE_INIT_DATA_SAVE", 0L) == 0L) {
            // A stored 0 means the time was never recorded; once it is set, later successes do not
            // overwrite it.
            PrefsStore.putLong("AIOLOS_DEVICE_INIT_DATA_SAVE", System.currentTimeMillis());
        }
    }

    /**
     * 上报设备初始化行为
     *
     * @param clickBean 初始化点击数据
     */
    public void report(final UserActiveBean clickBean) {
        // A null bean, including a null pendingBean, returns without touching the requesting flag.
        if (clickBean == null) {
            return;
        }
        // Calls made while a request or a scheduled retry is pending are dropped, not queued.
        if (requesting) {
            Logger.log("【初始化报道】:正在提交");
            return;
        }
        // 设置标记位,防止多次上报
        requesting = true;

        // 构建初始化上报数据
        UserActiveBean userActiveBean = new UserActiveBean();
        // Only the session ID and create date come from the click data; the update flag and both
        // duration counters are zero for an init report.
        userActiveBean.setIsUpdate(0);
        userActiveBean.setSessionID(clickBean.getSessionID());
        userActiveBean.setCreateDate(clickBean.getCreateDate());
        userActiveBean.setSeconds(0L);
        userActiveBean.setTotalSeconds(0L);

        // 准备上报数据格式
        List<UserActiveBean> list = new ArrayList<UserActiveBean>();
        list.add(userActiveBean);
        UploadBean uploadBean = new UploadBean();
        uploadBean.setList(list);
        // 获取华为推广
        if (DeviceInitReporter.getInstance().getHuaweiReporter() != null) {
            // Promote info is read while the body is built, before the network and database checks
            // below, so it is read even when no request is sent.
            uploadBean.setPromoteHuawei(
                    DeviceInitReporter.getInstance().getHuaweiReporter().consumePromoteInfo()
            );
        }
        // 获取荣耀推广
        if (DeviceInitReporter.getInstance().getHonorReporter() != null) {
            uploadBean.setPromoteHonor(
                    DeviceInitReporter.getInstance().getHonorReporter().consumePromoteInfo()
            );
        }
        // 获取functionCode
        String functionCode = DeviceInitReporter.getInstance().getAdSource();
        // An empty ad source leaves functionCode unset in the JSON.
        if (!TextUtils.isEmpty(functionCode)) {
            uploadBean.setFunctionCode(functionCode);
        }

        // 转换为JSON格式
        String uploadJson = new Gson().toJson(uploadBean);
        // Set before the early returns, so the database-ready callback, handleFailure and the
        // register uploader can resend this session.
        pendingBean = userActiveBean;

        Logger.log("【初始化报道】:list = " + uploadJson);

        Context context = AiolosContext.getInstance().getContext();

        // 网络判断
        if (!NetworkUtil.isNetworkAvailable(context)) {
            // 设置为首次上报结束
            Logger.log("【初始化报道】:无网络");
            // Without a network nothing is scheduled; the flag is cleared so a later report or
            // retryPendingReport can try again.
            requesting = false;
            return;
        }

        // 等待数据库准备就绪，再上报
        if (ActiveDatabase.getInstance().isNotReady()) {
            Logger.log("【初始化报道】:数据库未准备好");
            // Cleared before waiting so that retryPendingReport, run from the ready callback,
            // passes the in-progress check.
            requesting = false;
            ActiveDatabase.getInstance().waitForReady(new DbReadyCallback() {
                @Override
                public void onReady() {
                    retryPendingReport();
                }
            });
            return;
        }

        // Each branch below either clears requesting on the success path or goes through
        // handleFailure.
        HttpClientManager.getInstance().postEncodedBody(UrlConfig.getDeviceInitUrl(), uploadJson, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.log("【初始化报道】:deviceInit onFailure = " + e.getMessage());
                ErrorLogger.record("dev_init_1004", e.getMessage());
                // 失败了，还原状态
                handleFailure();

            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (response.isSuccessful()) {
                        String str = response.body().string();
                        Logger.log("【初始化报道】:responseData：" + str);
                        if (AioloConfig.getConfig().isEnCodeRequestData()) {
                            // With request encryption enabled, the response body is decrypted with
                            // CryptoKeys.getKey before it is parsed as JSON.
                            str = CryptoCodec.decrypt(str, CryptoKeys.getKey());
                        }
                        Logger.log("【初始化报道】:decodeStr：" + str);
                        JSONObject jsonObject = new JSONObject(str);
                        Logger.log("【初始化报道】:jsonObject：" + jsonObject.toString());
                        String code = jsonObject.optString("resultCode");
                        // optString gives "" for a missing resultCode, which fails this check.
                        // Only "0" counts as success; any other code is logged under dev_init_1007
                        // and retried.
                        if (code.equalsIgnoreCase("0")) {
                            // 初始化成功
                            DeviceInitReporter.getInstance().onPromoteInfoReported();
                            // 第一次初始化刷新一下应用信息
                            AppInfoManager.getInstance().refresh(AiolosContext.getInstance().getContext());
                            // State 1 marks init success; handleFailure sets it back to 0.
                            DeviceInitReporter.getInstance().getUserActiveReporter().setInitState(1);
                            // 保存设备初始化内容
                            JSONObject dataJsonObject = jsonObject.optJSONObject("data");
                            if (dataJsonObject == null) {
                                // A missing "data" object becomes an empty one, so initData and
                                // promoteUrl come out empty instead of throwing.
                                dataJsonObject = new JSONObject();
                            }
                            // The "initdata" sub-object is what gets cached here; without it
                            // initData is empty. The register uploader merges the whole "data"
                            // object instead.
                            JSONObject initDataJson = dataJsonObject.optJSONObject("initdata");
                            String initData = initDataJson == null ? "" : initDataJson.toString();
                            Logger.log("【初始化报道】:获取设备初始化数据：" + initData);
                            // Both timestamps are written on any success; only the first-save time
                            // depends on initData being non-empty.
                            saveFirstInitDataTime(initData);
                            saveLastReportTime();

                            if (!TextUtils.isEmpty(initData)) {
                                // Empty init data leaves any previously cached value in place.
                                DataCache.getInstance().setInitData(initData);
                            }

                            // 回调推广url
                            String promoteUrl = dataJsonObject.optString("promoteUrl");
                            Logger.log("【初始化报道】:获取promoteUrl：" + promoteUrl);
                            // With no promoteUrl, optString yields "", and the callback then
                            // receives an empty string.
                            notifyPromoteUrl(promoteUrl);
                            // 设置为首次上报结束
                            requesting = false;
                            // 上报初始化成功,检查缓存中是否有其他上报数据,检查一下
                            if (!TextUtils.isEmpty(DataCache.getInstance().getInitData())) {
                                // If init data has never been cached, the register uploader is not
                                // started from here.
                                DeviceInitReporter.getInstance().getRegisterUploader().startReport();
                            }
                        } else {
                            ErrorLogger.record("dev_init_1007", code);
                            handleFailure();
                        }
                    } else {
                        Logger.log("【初始化报道】:deviceInit onResponse !response.isSuccessful()" + response.message());
                        ErrorLogger.record("dev_init_1005", String.valueOf(response.code()));
                        // Closes the unread body of a non-2xx response before retrying.
                        response.close();
                        // 失败了，还原状态
                        handleFailure();
                    }
                } catch (Exception e) {
                    // 上报错误
                    ErrorLogger.record("dev_init_1006", e.getMessage());
                    e.printStackTrace();
                    // Exceptions from reading the body, decrypting, parsing or the success steps
                    // all lead to the retry path, so an exception after setInitState(1) still sets
                    // the state back to 0.
                    handleFailure();
                }
            }
        });
    }

    public void retryPendingReport() {
        // Does nothing before the first report call, because pendingBean is set only inside
        // report.
        if (pendingBean == null) {
            return;
        }
        report(pendingBean);
    }

    /**
     * 通知推广URL
     * 只在没有被通知过的情况下回调
     *
     * @param promoteUrl 推广url
     */
    private void notifyPromoteUrl(String promoteUrl) {
        // notified is never reset, so the external callback fires at most once per instance, even
        // across repeated successful reports.
        if (notified) {
            Logger.log("【初始化报道】:已通知外部");
            return;
        }
        // With no callback configured, notified stays false, so a callback set later can still be
        // notified on a future success.
        if (AioloConfig.getConfig().getIDeviceInitCallback() != null) {
            String promoteUrlData = "";
            if (!TextUtils.isEmpty(promoteUrl)) {
                DeviceInitData deviceInitData = new DeviceInitData();
                deviceInitData.setPromoteUrl(promoteUrl);
                // The callback receives either an empty string or a DeviceInitData JSON object
                // holding promoteUrl.
                promoteUrlData = new Gson().toJson(deviceInitData, DeviceInitData.class);
            }
            AioloConfig.getConfig().getIDeviceInitCallback().onSuccess(promoteUrlData);
            notified = true;
            Logger.log("【初始化报道】:通知外部初始化报道结束");
        }
    }

    /**
     * 获取当前报道状态
     *
     * @return true 提交中，false 未提交
     */
    public boolean getRequesting() {
        // DeviceRegisterUploader.startReport reads this to skip register reporting while the init
        // request is in flight.
        return requesting;
    }
}
