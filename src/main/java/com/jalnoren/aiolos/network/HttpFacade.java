/*
 * Singleton entry point for SDK networking. It forwards form posts that carry an "sve" header to
 * HttpClientManager and supplies the platform default X509 trust manager, either alone or wrapped
 * in an array. It also turns response bodies into JSONObject, decrypting first when the same
 * encryption flag used for requests is on.
 */
package com.jalnoren.aiolos.network;

import com.jalnoren.aiolos.AioloConfig;
import com.jalnoren.aiolos.crypto.CryptoCodec;
import com.jalnoren.aiolos.util.CryptoKeys;
import com.jalnoren.aiolos.util.Logger;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Map;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * SDK内部网络能力的统一入口，聚合了请求转发、证书信任与响应解析逻辑。
 */
public class HttpFacade {

    /**
     * 单例实例，保证客户端生命周期一致。
     */
    private static final HttpFacade INSTANCE = new HttpFacade();

    private HttpFacade() {
        new OkHttpClient();
    }

    public static synchronized HttpFacade getInstance() {
        return INSTANCE;
    }

    /**
     * 携带 Header 进行表单 POST 请求，底层融合 HttpClientManager 的通用配置。
     */
    public void postWithHeader(String url, Map<String, String> params, Callback requestCallback, String sveHeader) {
        // sveHeader is sent as the "sve" header, not as a query string.
        HttpClientManager.getInstance().postFormWithHeader(url, params, requestCallback, sveHeader);
    }

    public X509TrustManager createX509TrustManager() {
        // Comes from the same lookup as createTrustManagers, so both return the platform default
        // manager.
        return systemTrustManager();
    }

    /**
     * 将响应体解析为 JSONObject，解析前会依据配置决定是否解密密文。
     */
    public JSONObject parseJsonResponse(String strLogTag, Response response) {
        JSONObject jsonObject = null;
        try {
            // string() reads the whole body and closes it, so the response body cannot be read
            // again afterwards.
            String responseData = response.body().string();
            Logger.log(strLogTag + "responseData：" + responseData);
            String decodeStr;
            if (AioloConfig.getConfig().isEnCodeRequestData()) {
                // Decryption uses the same flag and key that HttpClientManager uses to encrypt
                // outgoing bodies.
                decodeStr = CryptoCodec.decrypt(responseData, CryptoKeys.getKey());
            } else {
                decodeStr = responseData;
            }
            Logger.log(strLogTag + "decodeStr：" + decodeStr);
            jsonObject = new JSONObject(decodeStr);
            Logger.log(strLogTag + "jsonObject：" + jsonObject.toString());

        } catch (Throwable tx) {
            // Every failure, including a null body, an IOException or a JSONException, is rethrown
            // unchanged even though it is undeclared; on a normal return the object is never null.
            throw sneakyThrow(tx);
        }
        return jsonObject;
    }

    public TrustManager[] createTrustManagers() {
        Logger.log("SDK内部获取TrustManager");
        return new TrustManager[]{systemTrustManager()};
    }

    /**
     * 获取系统默认的证书校验器。
     */
    private static X509TrustManager systemTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trusted certificates.
            factory.init((KeyStore) null);
            for (TrustManager trustManager : factory.getTrustManagers()) {
                // The first X509 manager found is returned; if none exists, the
                // IllegalStateException below is thrown.
                if (trustManager instanceof X509TrustManager) {
                    return (X509TrustManager) trustManager;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("No X509TrustManager available");
    }

    /**
     * 不经声明地重新抛出受检异常。
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased, so the cast checks nothing and the original throwable is thrown as is. The
        // RuntimeException return type lets callers write "throw sneakyThrow(tx)".
        throw (T) thrown;
    }
}
