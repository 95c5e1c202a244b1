/*
 * A single eager instance whose endSession asks AiolosContext's shared session info to renew; the
 * collectors read their session id from that same object.
 */
package com.jalnoren.aiolos.report;

import com.jalnoren.aiolos.AiolosContext;

/**
 * Ends the session whose events have been uploaded: the next foreground starts a new one.
 */
public class SessionTracker {
    private static final SessionTracker instance = new SessionTracker();

    public static SessionTracker getInstance() {
        return instance;
    }

    public void endSession() {
        AiolosContext.getSessionInfo().renew();
    }
}
