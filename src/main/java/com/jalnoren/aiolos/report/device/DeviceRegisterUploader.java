/*
 * Uploads the stored user-activity records and merges the fields the server returns into the
 * cached init data. startReport needs cached init data (otherwise it asks the init uploader to
 * resend), an idle init uploader and a ready database. It then splits the ActiveDatabase rows on a
 * background thread: today's rows are merged by UserActiveMerger and posted by uploadRegister, and
 * older rows are deleted. On a "0" result, deleteLocalBeans triggers deleteOutdated and the
 * response "data" map is merged over the cached init data. The volatile reporting flag blocks
 * overlapping runs; finishReport clears it and fires the completion callback at the end of an
 * upload attempt.
 */
package com.jalnoren.aiolos.report.device;

import android.content.Context;
import android.text.TextUtils;

import com.jalnoren.aiolos.AioloConfig;
import com.jalnoren.aiolos.AiolosContext;
import com.jalnoren.aiolos.report.DeviceInitReporter;
import com.jalnoren.aiolos.crypto.CryptoCodec;
import com.jalnoren.aiolos.data.ActiveDatabase;
import com.jalnoren.aiolos.data.DataCache;
import com.jalnoren.aiolos.error.ErrorLogger;
import com.jalnoren.aiolos.interfaces.DbDeleteCallback;
import com.jalnoren.aiolos.interfaces.ReportCompleteCallback;
import com.jalnoren.aiolos.network.HttpClientManager;
import com.jalnoren.aiolos.pojo.UploadBean;
import com.jalnoren.aiolos.pojo.UserActiveBean;
import com.jalnoren.aiolos.report.DeviceRegisterReporter;
import com.jalnoren.aiolos.report.UserActiveReporter;
import com.jalnoren.aiolos.report.merge.UserActiveMerger;
import com.jalnoren.aiolos.util.BackgroundExecutor;
import com.jalnoren.aiolos.util.CryptoKeys;
import com.jalnoren.aiolos.util.DateUtils;
import com.jalnoren.aiolos.util.Logger;
import com.jalnoren.aiolos.util.NetworkUtil;
import com.jalnoren.aiolos.util.UrlConfig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 设备注册报道上传器
 * <p>
 * 负责批量上传注册和会话数据
 */
public class DeviceRegisterUploader implements DeviceRegisterReporter {

    /** 上报完成回调 */
    private ReportCompleteCallback callback;

    /** 是否正在上报 */
    private volatile boolean reporting;

    private UserActiveReporter userActiveReporter;

    public void setUserActiveReporter(UserActiveReporter userActiveReporter) {
        this.userActiveReporter = userActiveReporter;
    }

    /**
     * 上传设备注册数据到远程
     *
     * @param list 待上传的数据列表
     */
    private void uploadRegister(final List<UserActiveBean> list) {
        // Each early exit calls finishReport so the reporting flag set by startReport is released.
        Context context = AiolosContext.getInstance().getContext();
        if (!NetworkUtil.isNetworkAvailable(context)) {
            Logger.log("【设备报道】:无网络");
            finishReport();
            return;
        }

        // 构建上传数据结构
        String data = buildUploadJson(list);
        // An empty string means nothing was left to upload after merging, so no request is made.
        if (TextUtils.isEmpty(data)) {
            finishReport();
            return;
        }

        HttpClientManager.getInstance().postEncodedBody(UrlConfig.getDeviceRegisterUrl(), data, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.log("【设备报道】:DevRegister onFailure = " + e.getMessage());
                logError("1004", e.getMessage());
                // 失败了，还原状态
                finishReport();

            }

            @Override
            public void onResponse(Call call, Response response) {
                // steps records how far response handling got, as in "0_1_2_3", and is logged
                // under the "steps" code on the failure paths.
                String steps = "0";
                try {
                    if (response.isSuccessful()) {
                        String str = response.body().string();
                        steps += "_1";
                        Logger.log("【设备报道】:responseData：" + str);
                        if (AioloConfig.getConfig().isEnCodeRequestData()) {
                            str = CryptoCodec.decrypt(str, CryptoKeys.getKey());
                        }
                        Logger.log("【设备报道】:decodeStr：" + str);
                        steps += "_2";
                        JSONObject jsonObject = new JSONObject(str);
                        String code = jsonObject.optString("resultCode");
                        steps += "_3";
                        // On success, local deletion starts first, and finishReport is left to the
                        // deletion callbacks rather than called here.
                        if (code.equalsIgnoreCase("0")) {
                            // 注册数据上传成功，将上传的数据从缓存中删除
                            deleteLocalBeans(list);
                            steps += "_4";
                            // Deletion has begun and ends the report, so a bad "data" object must
                            // not reach the catch below.
                            try {
                                // Gson cannot read a "data" object with nested values into a
                                // string map, and throws; that error is logged under 1006 and the
                                // cached init data stays unchanged.
                                mergeInitData(jsonObject);
                            } catch (Exception e) {
                                logError("1006", e.getMessage());
                            }

                        } else {
                            // A nonzero resultCode keeps the local rows, so the next startReport
                            // uploads them again.
                            logError("1007", code);
                            steps += "_6";
                            logError("steps", steps);
                            finishReport();
                        }
                    } else {
                        logError("1005", String.valueOf(response.code()));
                        // For a non-2xx status the body is closed and the rows are kept for a
                        // later attempt.
                        response.close();
                        steps += "_7";
                        logError("steps", steps);
                        finishReport();
                    }
                } catch (Exception e) {
                    logError("1006", e.getMessage());
                    e.printStackTrace();
                    logError("steps", steps);
                    try {
                        // Any exception in response handling, including one thrown before the
                        // result code is read, still leads to local deletion. finishReport runs
                        // here only if scheduling that deletion itself throws.
                        deleteLocalBeans(list);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        finishReport();
                    }
                }
            }
        });
    }

    /**
     * 删除本地已上报成功的数据
     *
     * @param uploadBeans 已上报成功的数据列表
     */
    private void deleteLocalBeans(final List<UserActiveBean> uploadBeans) {
        // An empty list skips the database and just finishes the report.
        if (uploadBeans == null || uploadBeans.size() == 0) {
            finishReport();
            return;
        }
        Logger.log("【设备报道】:删除开始");
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // 执行数据库删除
                ActiveDatabase.getInstance().deleteOutdated(new DbDeleteCallback() {
                    @Override
                    public void onDeleted(long totalCount) {
                        // 如果debug模式，打印出剩余数据供检查用
                        if (AioloConfig.debug) {
                            final long queryStartTime = System.currentTimeMillis();
                            BackgroundExecutor.getInstance().execute(new Runnable() {
                                @Override
                                public void run() {
                                    List<UserActiveBean> tempBeanList = ActiveDatabase.getInstance().queryAll();
                                    if (!tempBeanList.isEmpty()) {
                                        Logger.log("【设备报道】:tempBeanList = " + new Gson().toJson(tempBeanList));
                                    } else {
                                        Logger.log("【设备报道】:本地已无数据");
                                    }
                                    // The elapsed time covers only the follow-up query, measured
                                    // from when the delete callback ran.
                                    Logger.log("【设备报道】:删除结束，耗时：" + (System.currentTimeMillis() - queryStartTime));
                                    finishReport();
                                }
                            });
                        } else {
                            finishReport();
                        }
                    }
                });
            }
        });
    }

    /**
     * 设置上报完成回调
     *
     * @param callback 回调接口实例
     */
    public void setCallback(ReportCompleteCallback callback) {
        this.callback = callback;
    }

    /**
     * 启动设备注册报道流程
     */
    public void startReport() {
        // 是否已经进行过初始化请求，是否需要进行初始化请求
        if (TextUtils.isEmpty(DataCache.getInstance().getInitData())) {
            // Without cached init data there is nothing to merge into, so the init upload is
            // resent instead; the reporting flag is not touched and no completion callback fires.
            Logger.log("【设备报道】:缓存数据不存在，进行初始化请求");
            DeviceInitReporter.getInstance().getInitUploader().retryPendingReport();
            return;
        }

        // 当前是否正在请求
        if (DeviceInitReporter.getInstance().getInitUploader().getRequesting()) {
            // The completion callback fires here even though nothing is uploaded; register
            // reporting waits for a later startReport call.
            Logger.log("【设备报道】:正在请求,下次再进行设备报道");
            if (callback != null) {
                callback.onComplete();
            }
            return;
        }

        // The flag is volatile so that values written by the background and HTTP callback threads
        // are seen here.
        if (reporting) {
            Logger.log("【设备报道】:正在提交");
            return;
        }
        // 设置标记位,防止多次上报
        reporting = true;

        // 检查数据库准备状态
        if (ActiveDatabase.getInstance().isNotReady()) {
            Logger.log("【设备报道】:数据库未准备好");
            // If the database is not ready, the flag is released, but no callback fires and no
            // retry is scheduled here.
            reporting = false;
            return;
        }

        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // 只对今天数据进行上报操作，历史数据清除
                // 读取所有数据
                final List<UserActiveBean> queryResult = ActiveDatabase.getInstance().queryAll();

                // With no rows, finishReport releases the flag and fires the callback.
                if (queryResult == null || queryResult.isEmpty()) {
                    Logger.log("【设备报道】:数据库中不存在数据");
                    finishReport();
                    return;
                }

                Logger.log("【设备报道】:数据库中存在数据：" + new Gson().toJson(queryResult));

                // If every row predates today, this list stays empty and uploadRegister finishes
                // the report without a request.
                List<UserActiveBean> list = new ArrayList<>();
                final List<UserActiveBean> delData = new ArrayList<>();
                for (UserActiveBean bean : queryResult) {
                    // Rows are split by create date: today's rows are uploaded, and all others are
                    // deleted without being uploaded.
                    if (DateUtils.isToday(bean.getCreateDate())) {// 今天的数據
                        list.add(bean);
                    } else {
                        // 其他数据，删除
                        delData.add(bean);
                    }
                }

                // 上传
                uploadRegister(list);
                // 删除之前的记录
                if (!delData.isEmpty()) {
                    if (AioloConfig.debug) {
                        Logger.log("【设备报道】:数据库存在旧数据："+(new Gson().toJson(delData)));
                    }
                    // Old rows are deleted in a separate task, which can overlap the upload
                    // started just above.
                    BackgroundExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            // delete receives exactly the stale rows, unlike the deleteOutdated
                            // call in deleteLocalBeans.
                            ActiveDatabase.getInstance().delete(delData);
                        }
                    });
                }
            }
        });
    }

    /**
     * 完成上报流程
     */
    private void finishReport() {
        // The callback fires before the flag is cleared, so a startReport call made inside
        // onComplete still sees reporting as true and returns.
        if (callback != null) {
            callback.onComplete();
        }
        reporting = false;
    }

    /**
     * 记录错误日志
     *
     * @param code  错误代码
     * @param msg   错误信息
     */
    private void logError(String code, String msg) {
        // Codes become, for example, "dev_register_1004"; the trace is recorded as
        // "dev_register_steps".
        ErrorLogger.record("dev_register_" + code, msg);
    }

    /**
     * 合并初始化数据
     *
     * @param jsonObject 服务器返回的JSON对象
     */
    private void mergeInitData(JSONObject jsonObject) {
        // 更新缓存中的数据
        String initData;
        // A response without "data" leaves this null, and the following toString throws; the
        // caller's try/catch handles it.
        JSONObject dataJsonObject = jsonObject.optJSONObject("data");
        initData = dataJsonObject.toString();
        if (TextUtils.isEmpty(initData)) {
            return;
        }
        // 转成map，进行核对验证
        Type mapType = new TypeToken<Map<String, String>>() {
        }.getType();
        // Values must be flat; a nested object or array makes fromJson throw.
        Map<String, String> dataMap = new Gson().fromJson(initData, mapType);
        if (dataMap == null || dataMap.isEmpty()) {
            return;
        }
        // 将其合并到缓存中
        String oldInitData = DataCache.getInstance().getInitData();
        // New keys override cached keys of the same name, and keys found only in the cache are
        // kept. For example, cached {"a":"1","b":"2"} and response {"b":"3","c":"4"} give
        // {"a":"1","b":"3","c":"4"}. If nothing is cached, or the cached map parses empty, the
        // response data is not stored.
        if (!TextUtils.isEmpty(oldInitData)) {
            Map<String, String> oldDataMap = new Gson().fromJson(oldInitData, mapType);
            Logger.log("【设备报道】:开始数据合并");
            if (oldDataMap != null && !oldDataMap.isEmpty()) {
                Map<String, String> newDataMap = new HashMap<>();
                newDataMap.putAll(oldDataMap);
                newDataMap.putAll(dataMap);
                // A HashMap keeps no key order, so the key order of the cached JSON can differ
                // from both inputs.
                String newData = new Gson().toJson(newDataMap);
                Logger.log("【设备报道】:合并结束，最终数据:" + newData);

                DataCache.getInstance().setInitData(newData);
            }
        }

    }

    /**
     * 构建JSON格式的上传数据
     *
     * @param list 待上传的数据列表
     * @return JSON字符串
     */
    private String buildUploadJson(List<UserActiveBean> list) {
        // Returning "" makes uploadRegister end the report without a request.
        if (list == null || list.isEmpty()) {
            Logger.log("【设备报道】:无数据上报");
            return "";
        }
        List<UserActiveBean> userActiveList = new ArrayList<>();
        // 合并待上传数据
        Map<String, UserActiveBean> uploadMap = UserActiveMerger.merge(list);
        if (uploadMap.isEmpty()) {
            return "";
        }
        // 收集上传数据
        for (Map.Entry<String, UserActiveBean> entry : uploadMap.entrySet()) {
            UserActiveBean userActiveBean = entry.getValue();
            userActiveList.add(userActiveBean);
        }

        // 准备上传数据格式
        UploadBean uploadBean = new UploadBean();
        uploadBean.setList(userActiveList);
        // Only the list is set here, whereas the init upload also adds promote info and
        // functionCode.
        String uploadJson = new Gson().toJson(uploadBean);
        Logger.log("【设备报道】:最终上传数据 ：" + uploadJson);
        return uploadJson;
    }

}
