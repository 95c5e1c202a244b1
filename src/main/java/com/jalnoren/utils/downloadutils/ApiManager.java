package com.jalnoren.utils.downloadutils;

/**
 * Server addresses. The account server's base URL is a setting: the system property
 * {@code jalnoren.accountUrl}.
 */
public class ApiManager {

    public static final String ACCOUNT_URL_PROPERTY = "jalnoren.accountUrl";

    public static String getAccountUrl(String path) {
        String base = System.getProperty(ACCOUNT_URL_PROPERTY, "");
        return base.isEmpty() || base.endsWith("/") ? base + path : base + "/" + path;
    }
}
