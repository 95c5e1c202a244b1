/*
 * Receives a recommendation click's outcome: 1 when the store page was asked for, 3 when the
 * installed app was opened.
 */
package com.ralbetec.jalnoren.wmrecommend.core.interfaces;

import java.util.Map;

public interface IClickActionCallback {

    int STATE_MARKET_JUMP = 1;
    int STATE_APP_OPENED = 3;

    /** True keeps the click's states from reaching actionState. */
    boolean filterCallback();

    /** A click's outcome, with the params "appKey" and "appName". */
    void actionState(int state, Map<String, String> params);
}
