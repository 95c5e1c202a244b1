/*
 * Keeps a process-wide flag recording whether online video playback passed verification.
 * needsVerify asks for verification only while NetUtil.isUseTraffic() is true and the flag is
 * unset.
 */
package com.jalnoren.plugin.videool.manager;

import com.jalnoren.listeners.VerifyListener;
import com.jalnoren.plugins.pao.VerifyPao;
import com.jalnoren.utils.NetUtil;

/**
 * Description:播放验证
 */
public class VideoPlayVerifier {

    /**
     * 标志是否验证过
     */
    private static boolean isVerified = false;
    public static void setVerified(boolean verified) {
        isVerified = verified;
    }
    /**
     * Wraps the listener so success sets the flag before the caller is told; failure is passed
     * through and leaves the flag unchanged.
     */
    public static void requestVerify(int gameId, VerifyListener listener) {
        VerifyPao.showVerify(4, gameId, "在线视频", 2, new VerifyListener() {
            @Override
            public void verifyFailure(boolean isEmpty) {
                listener.verifyFailure(isEmpty);
            }

            @Override
            public void verifySuccessful() {
                setVerified(true);
                listener.verifySuccessful();
            }
        });
    }

    public static boolean needsVerify() {
        return NetUtil.isUseTraffic() && !isVerified();
    }

    public static boolean isVerified() {
        return isVerified;
    }

}
