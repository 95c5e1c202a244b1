/*
 * Forwards a video verification and playback result to the game through GameCallbackManager,
 * sending the numeric result, normally RESULT_SUCCESS or RESULT_FAILURE, as a decimal string.
 */
package com.jalnoren.plugin.videool.manager;

import com.jalnoren.utils.GameCallbackManager;

/**
* Description:播放视频结果回调
*/
public class PlayMovieCallback {

    /**
     * 验证成功，播放成功
     */
    public static final int RESULT_SUCCESS = 0;

    /**
     * 验证失败，播放失败
     */
    public static final int RESULT_FAILURE = 1;

    /**
     * 通知播放验证、播放的结果
     *
     * @param result 结果
     */
    public static void notifyPlayMovieOk(int result) {
        GameCallbackManager.gameCallback("PLAY_MOVIE_CALLBACK", "GLOBAL_PLAY_MOVIE_OK", result + "");
    }

}
