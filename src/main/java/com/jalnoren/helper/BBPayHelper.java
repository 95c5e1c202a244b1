/*
 * Combines the other-channel flag with Google Play's subscription and unlock-all state into one
 * membership answer.
 */
package com.jalnoren.helper;

import com.jalnoren.plugins.pao.GooglePlayPurchasesPao;

/** What the user has paid for, over all pay channels. */
public class BBPayHelper {

    /** Paid through a channel other than Google Play; this build has no other channel. */
    public static boolean isPaid() {
        return false;
    }

    /** A member by any channel: a Google Play subscription or unlock-all, or another channel. */
    public static boolean isUnionVip() {
        // Since isPaid is false, only the two Play checks decide, and unlock-all is checked only
        // when no subscription is found.
        return isPaid() || GooglePlayPurchasesPao.INSTANCE.isSubscribeVip() || GooglePlayPurchasesPao.INSTANCE.isUnlockAll();
    }
}
