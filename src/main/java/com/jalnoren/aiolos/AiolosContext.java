/*
 * Keeps the Application the SDK was started with and the current session id, for every component
 * to read. getContext and getApplication return null until init has run. The trust managers are
 * taken from HttpFacade on each call.
 */
package com.jalnoren.aiolos;

import android.app.Application;
import android.content.Context;

import com.jalnoren.aiolos.network.HttpFacade;

import java.util.UUID;

import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * The application the SDK runs in, and its session.
 */
public class AiolosContext {
    private static final AiolosContext instance = new AiolosContext();
    /**
     * Static, so a session exists from class load, even before init.
     */
    private static final SessionInfo sessionInfo = new SessionInfo();
    private Application application;

    public static AiolosContext getInstance() {
        return instance;
    }

    public static SessionInfo getSessionInfo() {
        return sessionInfo;
    }

    public void init(Application application) {
        this.application = application;
    }

    public Context getContext() {
        return application;
    }

    public Application getApplication() {
        return application;
    }

    public TrustManager[] getTrustManagers() {
        return HttpFacade.getInstance().createTrustManagers();
    }

    public X509TrustManager getTrustManager() {
        return HttpFacade.getInstance().createX509TrustManager();
    }

    /** The current session: one id until SessionTracker ends it. */
    public static class SessionInfo {
        /**
         * A random UUID from the moment the object is made; renew swaps in a new one, and the
         * synchronized getter sees the latest.
         */
        private String sessionId = UUID.randomUUID().toString();

        public synchronized String getSessionId() {
            return sessionId;
        }

        public synchronized void renew() {
            sessionId = UUID.randomUUID().toString();
        }
    }
}
