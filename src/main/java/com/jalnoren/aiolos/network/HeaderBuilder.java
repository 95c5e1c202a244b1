/*
 * Builds the client-information header sent with SDK requests. An AiolosHeader is filled with base
 * fields and then complete fields. Gson flattens it into a string map, which is then merged with
 * cached header JSON from DataCache and the AioloConfig extra headers. buildRequestHeader turns
 * that merged map into JSON and encrypts it when request encryption is on. getBaseHeaderMap
 * flattens only the base header and applies no merge.
 */
package com.jalnoren.aiolos.network;

import android.content.Context;
import android.text.TextUtils;

import com.jalnoren.aiolos.AiolosContext;
import com.jalnoren.aiolos.AioloConfig;
import com.jalnoren.aiolos.crypto.CryptoCodec;
import com.jalnoren.aiolos.data.DataCache;
import com.jalnoren.aiolos.util.CryptoKeys;
import com.jalnoren.aiolos.util.Logger;
import com.jalnoren.aiolos.pojo.AiolosBaseHeader;
import com.jalnoren.aiolos.pojo.AiolosHeader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

public class HeaderBuilder {

    /**
     * 生成基础header信息
     */
    public static AiolosBaseHeader createBaseHeader() {
        AiolosBaseHeader header = new AiolosBaseHeader();
        header.processBaseHeader();
        return header;
    }

    public static Map<String, String> getRequestHeaders() {
        // Returns null rather than an empty map while AiolosContext has no application, so callers
        // must handle null.
        if (AiolosContext.getInstance().getApplication() == null) {
            return null;
        }
        return toHeaderMap(buildAiolosHeader(AiolosContext.getInstance().getApplication()));
    }

    public static String buildRequestHeader(Context context) {
        AiolosHeader header = buildAiolosHeader(context);
        String headerStr = toHeaderJson(header);
        Logger.log("【请求】:header insert after= " + headerStr);
        // The log line above prints the plain JSON; encryption uses the same CryptoKeys key that
        // request bodies use.
        if (AioloConfig.getConfig().isEnCodeRequestData()) {
            headerStr = CryptoCodec.encrypt(headerStr, CryptoKeys.getKey());
        }
        return headerStr;
    }

    private static AiolosHeader buildAiolosHeader(Context context) {
        // A null context falls back to the application held by AiolosContext, which is what
        // happens when HttpClientManager's context was never set.
        Context currentContext = context == null ? AiolosContext.getInstance().getApplication() : context;
        AiolosHeader header = new AiolosHeader();
        // Base fields are filled before the context-dependent ones, matching the order in
        // createBaseHeader.
        header.processBaseHeader();
        header.processCompleteHeader(currentContext);
        return header;
    }

    private static Map<String, String> toHeaderMap(AiolosHeader header) {
        Map<String, String> headerMap = null;
        if (header == null) {
            return headerMap;
        }
        try {
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic type, so Gson reads the JSON back
            // as a Map<String, String> instead of a raw map.
            Type typeOfObjectMap = new TypeToken<Map<String, String>>() {
            }.getType();
            String headerJson = gson.toJson(header);
            headerMap = gson.fromJson(headerJson, typeOfObjectMap);

            String headJson = DataCache.getInstance().getHeaderJson();
            if (!TextUtils.isEmpty(headJson)) {
                Map<String, String> appendHeadMap = gson.fromJson(headJson, typeOfObjectMap);
                if (appendHeadMap != null && !appendHeadMap.isEmpty()) {
                    // putAll lets cached keys replace same-named header keys, so a header value
                    // "k":"1" and a cached "k":"2" end as "k":"2". clear() empties only this
                    // parsed copy; the cached string stays.
                    headerMap.putAll(appendHeadMap);
                    appendHeadMap.clear();
                }
            }
            // Extra headers override both.
            if (AioloConfig.extraHeaders != null && !AioloConfig.extraHeaders.isEmpty()) {
                headerMap.putAll(AioloConfig.extraHeaders);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any parse or merge failure yields null instead of a partly merged map.
            headerMap = null;
        }
        return headerMap;
    }

    /**
     * 获取基础header的Map形式
     */
    public static Map<String, String> getBaseHeaderMap() {
        AiolosBaseHeader header = createBaseHeader();
        Gson gson = new Gson();
        Type typeOfObjectMap = new TypeToken<Map<String, String>>() {
        }.getType();
        String headerJson = gson.toJson(header);
        return gson.fromJson(headerJson, typeOfObjectMap);
    }

    private static String toHeaderJson(AiolosHeader header) {
        // The plain serialization is kept only if the merged-map serialization below throws;
        // otherwise the merged map's JSON replaces it.
        String headerStr = new Gson().toJson(header);
        try {
            headerStr = new Gson().toJson(toHeaderMap(header));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return headerStr;
    }
}
