/*
 * Owns the SDK's one OkHttpClient, built when the singleton is created from AioloConfig timeouts,
 * AiolosContext trust managers, a preference-backed cookie jar and a host name verifier. An
 * interceptor rewrites every request sent through this client. It adds User-Agent, the
 * ClientHeaderInfo string from HeaderBuilder, time zone, a request id and language. For a fixed
 * set of paths it also rebuilds the URL through UrlConfig. The post methods only assemble requests
 * and enqueue them asynchronously. The static instance is created on first use of the class, so
 * AiolosContext is read at that moment.
 */
package com.jalnoren.aiolos.network;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.jalnoren.aiolos.AiolosContext;
import com.jalnoren.aiolos.AioloConfig;
import com.jalnoren.aiolos.crypto.CryptoCodec;
import com.jalnoren.aiolos.util.CryptoKeys;
import com.jalnoren.aiolos.util.DeviceIdStore;
import com.jalnoren.aiolos.util.Logger;
import com.jalnoren.aiolos.util.TimeUtils;
import com.jalnoren.aiolos.util.UrlConfig;
import com.ralbetec.jalnoren.utils.LanguageUtil;
import com.ralbetec.jalnoren.network.persistentcookiejar.PersistentCookieJar;
import com.ralbetec.jalnoren.network.persistentcookiejar.cache.SetCookieCache;
import com.ralbetec.jalnoren.network.persistentcookiejar.persistence.SharedPrefsCookiePersistor;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 统一管理 OkHttp 客户端，包括请求构建、Header 注入、证书信任策略与 Cookie 持久化等逻辑。
 */
public class HttpClientManager {

    /**
     * 主机名校验时直接拒绝的 HostName 列表。
     */
    private static String[] blockedHosts = {};

    /**
     * 单例实例，供整个 SDK 共享同一份配置。
     */
    private static final HttpClientManager INSTANCE = new HttpClientManager();

    /**
     * 当前拼装后的 HTTP 客户端，负责发送所有请求。
     */
    private OkHttpClient client;
    /**
     * Built lazily by getUserAgent and then reused; once set, even to "errorAgent", it is never
     * rebuilt.
     */
    private String userAgent;
    /**
     * 构建请求 Header 时使用的 Context。
     */
    private Context context;


    /**
     * The client exists as soon as the singleton does; a failure in createSslSocketFactory
     * propagates out of here.
     */
    private HttpClientManager() {
        buildClient();
    }

    /**
     * 构建 SSLSocketFactory，使用 SDK 维护的 TrustManager 与随机数生成器。
     */
    private SSLSocketFactory createSslSocketFactory() {
        try {
            javax.net.ssl.SSLContext sslContext = javax.net.ssl.SSLContext.getInstance("SSL");
            // Server trust comes from the trust managers AiolosContext supplies; no key managers
            // are given.
            sslContext.init(null, AiolosContext.getInstance().getTrustManagers(), new java.security.SecureRandom());
            return sslContext.getSocketFactory();
        } catch (Exception ex) {
            // Any setup failure is rethrown unchecked, so buildClient fails rather than producing
            // a client without TLS settings.
            throw new RuntimeException(ex);
        }
    }


    private void initUserAgent() {
        String sdk_name = AioloConfig.sdkName;
        String sdk_version = AioloConfig.sdkVersion;
        String buildModel;
        String buildVersion;
        String country;
        try {
            buildModel = android.os.Build.MODEL;
        } catch (Exception e) {
            buildModel = "";
            e.printStackTrace();
        }
        // Empty values are replaced by fixed placeholders so the agent string always has all its
        // parts.
        if (TextUtils.isEmpty(buildModel)) {
            buildModel = "model";
        }
        buildVersion = android.os.Build.VERSION.RELEASE;
        if (TextUtils.isEmpty(buildVersion)) {
            buildVersion = "buildVersion";
        }

        country = Locale.getDefault().getCountry();
        if (TextUtils.isEmpty(country)) {
            country = "country";
        }

        try {
            // For example, name "sdk", version "1.0", model "Pixel", release "13" and country "US"
            // give "sdk/1.0(Pixel;android 13;US)", encoded as
            // "sdk%2F1.0%28Pixel%3Bandroid+13%3BUS%29"; encoding keeps the value ASCII, which
            // OkHttp requires in header values.
            userAgent = URLEncoder.encode(sdk_name + "/" + sdk_version + "(" + buildModel + ";" + "android " + buildVersion + ";" + country + ")", "utf-8");
        } catch (Exception e) {
            userAgent = "errorAgent";
            e.printStackTrace();
        }

        Logger.log("【请求】:User-Agent = " + userAgent);


    }

    /**
     * 获取单例，确保内部仅维护一份 OkHttp 客户端实例。
     */
    public static synchronized HttpClientManager getInstance() {
        return INSTANCE;
    }

    private String getUserAgent() {
        // Building on first use keeps Build and Locale reads out of the constructor.
        if (TextUtils.isEmpty(userAgent)) {
            initUserAgent();
        }
        return userAgent;
    }

    /**
     * 自定义主机名校验策略，拒绝预定义的 HostName 列表，其余按系统默认规则校验。
     */
    private HostnameVerifier createHostnameVerifier() {
        return new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession sslSession) {
                if (TextUtils.isEmpty(hostname)) {
                    return false;
                }
                // blockedHosts is empty, so every non-empty host goes on to the platform default
                // check.
                if (Arrays.asList(blockedHosts).contains(hostname)) {
                    return false;
                } else {
                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, sslSession);
                }
            }
        };
    }

    /**
     * 构建用于保存 Cookie 的持久化组件，采用 SharedPreferences 存储。
     */
    private PersistentCookieJar createCookieJar() {
        Logger.log("设置cookiejar");
        Application app = AiolosContext.getInstance().getApplication();
        // Cookies persist in SharedPreferences across restarts, with SetCookieCache as the
        // in-memory layer.
        return new PersistentCookieJar(app, new SetCookieCache(), new SharedPrefsCookiePersistor(app));
    }


    /**
     * The interceptor reads this field on every request; if it is never set, HeaderBuilder falls
     * back to the application context.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * 构建 OkHttpClient 的全局配置，涵盖证书、Cookie、拦截器与超时策略。
     */
    public void buildClient() {
        // Calling this again replaces the client with one built from the current config and trust
        // managers.
        client = new OkHttpClient.Builder()
                .connectTimeout(AioloConfig.getConfig().getConnectTimeout(), TimeUnit.SECONDS)
                .writeTimeout(AioloConfig.getConfig().getWriteTimeout(), TimeUnit.SECONDS)
                .readTimeout(AioloConfig.getConfig().getReadTimeout(), TimeUnit.SECONDS)
                .sslSocketFactory(createSslSocketFactory(), AiolosContext.getInstance().getTrustManager())
                .cookieJar(createCookieJar())
                .hostnameVerifier(createHostnameVerifier())
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // A fresh id is made for each request that passes through this
                        // interceptor.
                        String requestId = DeviceIdStore.createRequestId();
                        Request original = chain.request();
                        String request_url = original.url().toString();
                        Logger.log("【请求】:cur url = " + request_url);
                        String header = "";
                        try {
                            header = HeaderBuilder.buildRequestHeader(context);
                        } catch (Exception e) {
                            header = "";
                            e.printStackTrace();
                        }
                        // addHeader appends, so a header already on the original request, such as
                        // "sve", is kept alongside these.
                        Request.Builder builder = original.newBuilder()
                                .url(request_url)
                                .addHeader("User-Agent", getUserAgent())
                                .addHeader("ClientHeaderInfo", header)
                                .addHeader("Accept-TimeZone", TimeUtils.getTimeZone())
                                .addHeader("Request-ID", requestId);

                        String language = LanguageUtil.getAcceptAppLanguage();
                        if (!TextUtils.isEmpty(language)) {
                            builder.addHeader("Accept-Language", language);
                        }

                        // Only the listed paths get a URL rebuilt from the header string and the
                        // original request; others keep the original URL.
                        if (needsSign(request_url)) {
                            request_url = UrlConfig.buildRequestUrl(header, original);
                            Logger.log("【请求】:end url = " + request_url);
                        }
                        // Applied again because request_url may have been replaced after the
                        // builder got the original URL.
                        builder.url(request_url);

                        Request request = builder.build();
                        return chain.proceed(request);
                    }
                })
                .build();
    }


    /**
     * 以表单形式发送 POST 请求。
     */
    public void postForm(String url, Map<String, String> maps, Callback requestCallback) {
        FormBody.Builder builder = new FormBody.Builder();
        // A null or empty map still sends a POST with an empty form body.
        if (maps != null && maps.size() > 0) {
            for (Map.Entry<String, String> entry : maps.entrySet()) {
                builder.add(entry.getKey(), entry.getValue());
            }
        }
        Request request = new Request.Builder()
                .url(url)
                .post(builder.build())
                .build();
        // enqueue returns at once; the callback is invoked later from OkHttp's dispatcher, and the
        // interceptor adds the common headers.
        client.newCall(request).enqueue(requestCallback);
    }

    /**
     * 将请求体原样写入 POST 请求，可根据配置选择加密或直接发送明文。
     */
    public void postEncodedBody(String url, String bodyStr, Callback requestCallback) {
        try {
            String sendBodyStr = bodyStr;

            if (AioloConfig.getConfig().isEnCodeRequestData()) {
                sendBodyStr = CryptoCodec.encrypt(bodyStr, CryptoKeys.getKey());
            }

            // OkHttp encodes the string with the charset in this media type, here UTF-8.
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/octet-stream; charset=utf-8"), sendBodyStr);

            Request request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .build();

            client.newCall(request).enqueue(requestCallback);
        } catch (Exception e) {
            // Errors raised before enqueue go to the callback as a failure.
            e.printStackTrace();
            // The callback receives a null Call and the cause wrapped in an IOException, so
            // onFailure must tolerate a null call.
            requestCallback.onFailure(null, new IOException(e));
        }
    }

    /**
     * 表单请求并携带自定义 Header，适用于服务端需要额外校验信息的场景。
     */
    public void postFormWithHeader(String url, Map<String, String> maps, Callback requestCallback, String header) {
        FormBody.Builder builder = new FormBody.Builder();
        if (maps != null && maps.size() > 0) {
            for (Map.Entry<String, String> entry : maps.entrySet()) {
                builder.add(entry.getKey(), entry.getValue());
            }
        }
        Request request = new Request.Builder()
                .addHeader("sve", header)
                .url(url)
                .post(builder.build())
                .build();
        client.newCall(request).enqueue(requestCallback);
    }

    /**
     * 判断当前请求路径是否需要由 UrlConfig 重新生成请求地址。
     */
    private boolean needsSign(String requestUrl) {
        // Matching is by substring anywhere in the URL, so ".../ActionData/TokenRefresh" also
        // matches through "ActionData/Token".
        return requestUrl.contains("ActionData/DeviceInit") ||
                requestUrl.contains("ActionData/Register") ||
                requestUrl.contains("ActionData/Token") ||
                requestUrl.contains("ActionData/LoginAction") ||
                requestUrl.contains("ActionData/UpdateTag") ||
                requestUrl.contains("ActionData/CollapseInfo");
    }

}
