/*
 * Joins a base URL, taken from a system property, with a path. For example, with a base of "svc"
 * and a path of "Config/get", a slash is added to give "svc/Config/get".
 */
package com.jalnoren.utils.downloadutils;

/**
 * Server addresses. The base URLs are settings: the system properties {@code jalnoren.accountUrl}
 * (account server) and {@code jalnoren.configUrl} (config centre).
 */
public class ApiManager {

    public static final String ACCOUNT_URL_PROPERTY = "jalnoren.accountUrl";
    public static final String CONFIG_URL_PROPERTY = "jalnoren.configUrl";

    public static String getAccountUrl(String path) {
        return getUrl(ACCOUNT_URL_PROPERTY, path);
    }

    public static String getConfigUrl(String path) {
        return getUrl(CONFIG_URL_PROPERTY, path);
    }

    private static String getUrl(String property, String path) {
        String base = System.getProperty(property, "");
        // A base that already ends in "/" is joined as it is. An unset property leaves just the
        // path, so "Config/get" stays relative.
        return base.isEmpty() || base.endsWith("/") ? base + path : base + "/" + path;
    }
}
