/*
 * Turns a rating result into a JSON string with code and message fields and passes it to the
 * engine, using a common callback when gameId is missing and a game callback otherwise.
 */
package com.jalnoren.plugin.rate.game

import com.ralbetec.jalnoren.engine.EngineCallbackManager
import org.json.JSONObject

/**
 * 回调发送工具
 * 负责：将评分结果回调给游戏
 */
object RateCallbackHelper {

    /**
     * 发送回调：callbackName 为空时不回调；gameId 为空时走通用回调，否则走游戏回调
     */
    fun sendCallback(gameId: String?, callbackName: String?, data: String?) {
        // With no callback name there is no target, so nothing is sent.
        if (callbackName.isNullOrEmpty()) {
            return
        }
        if (gameId.isNullOrEmpty()) {
            EngineCallbackManager.commonCallback(callbackName, data)
        } else {
            EngineCallbackManager.gameCallback(gameId, callbackName, data)
        }
    }

    /**
     * 构造结果 JSON：{"code":"x","message":"y"}
     */
    fun buildResultJson(code: String, message: String?): String {
        val params = JSONObject()
        params.put("code", code)
        // With org.json, putting a null message removes the key, so the JSON then holds only code.
        params.put("message", message)
        return params.toString()
    }

}
