/*
 * Sends one crash description to the crash endpoint over HTTP and does not wait for the outcome:
 * the caller gets nothing back, and success or failure only reaches the log. A process-wide
 * singleton keeps the Context that setContext stores, and reportCrash uses it for its network
 * check. reportCrash builds an AiolosErrorData, turns it into JSON with Gson and posts it through
 * HttpClientManager. The response body is decrypted only when request encoding is on in
 * AioloConfig.
 */
package com.jalnoren.aiolos.report;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.jalnoren.aiolos.AioloConfig;
import com.jalnoren.aiolos.crypto.CryptoCodec;
import com.jalnoren.aiolos.network.HttpClientManager;
import com.jalnoren.aiolos.pojo.AiolosErrorData;
import com.jalnoren.aiolos.util.CryptoKeys;
import com.jalnoren.aiolos.util.Logger;
import com.jalnoren.aiolos.util.NetworkUtil;
import com.jalnoren.aiolos.util.UrlConfig;
import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 崩溃异常收集简单上传器，和上报成功与否无关
 */
public class CrashReporter {

    private static final CrashReporter instance = new CrashReporter();
    private Context context;

    private CrashReporter() {
    }

    public static synchronized CrashReporter getInstance() {
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * 上报崩溃信息
     */
    public void reportCrash(String crashId, String crashMsg, String md5Str, String jsCode) {
        // With no network the report is dropped, not queued; nothing in this class sends it again
        // later.
        if (!NetworkUtil.isNetworkAvailable(context)) {
            Log.e("【崩溃】:", "无网络，不进行上报！");
            return;
        }

        AiolosErrorData errorData = new AiolosErrorData();
        // The placeholder is used only when both parts are empty. If just one is empty, both are
        // still wrapped: crashMsg "NPE" with md5Str "abc" gives "【NPE】abc", and a null crashMsg
        // with "abc" gives "【null】abc".
        if (TextUtils.isEmpty(crashMsg) && TextUtils.isEmpty(md5Str)) {
            errorData.errorMsg = "外层传递的信息为空";
        } else {
            errorData.errorMsg = "【" + crashMsg + "】" + md5Str;
        }
        String jsonDataStr = new Gson().toJson(errorData);
        Logger.info("【崩溃】:", "jsonData：" + jsonDataStr);
        Logger.info("【崩溃】:", "url：" + UrlConfig.getCrashUrl());
        HttpClientManager.getInstance().postEncodedBody(UrlConfig.getCrashUrl(), jsonDataStr, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("【崩溃】:", "上报失败：" + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (response.isSuccessful()) {
                        Log.e("【崩溃】:", "上报成功");
                        String responseData = response.body().string();
                        Logger.info("【崩溃】:", "responseData：" + responseData);
                        // The decoded text is only logged, and a decryption error falls into the
                        // catch below, where it is printed.
                        String decodeStr = AioloConfig.getConfig().isEnCodeRequestData() ? CryptoCodec.decrypt(responseData, CryptoKeys.getKey()) : responseData;
                        Logger.info("【崩溃】:", "decodeStr：" + decodeStr);
                    } else {
                        Log.e("【崩溃】:", "上报失败：" + response.message());
                        response.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
