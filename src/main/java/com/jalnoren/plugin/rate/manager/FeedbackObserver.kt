/*
 * Reports the outcome of a feedback request to the game. Success sends code 200 "success" and
 * failure sends code 500 "fail", using the gameId and callbackName fixed at construction.
 */
package com.jalnoren.plugin.rate.manager

import com.jalnoren.bean.BaseRespBean
import com.jalnoren.plugin.rate.game.RateCallbackHelper
import com.jalnoren.utils.BBLogUtil
import com.ralbetec.jalnoren.bbnetwork.BBResponseObserver
import retrofit2.Response

class FeedbackObserver(
private val gameId: String?,
private val callbackName: String?,
) : BBResponseObserver<BaseRespBean<*>>() {
override fun onSuccess(baseRespBean: BaseRespBean<*>) {
super.onSuccess(baseRespBean)
BBLogUtil.e("onSuccess")
val resultJson = RateCallbackHelper.buildResultJson("200", "success")
RateCallbackHelper.sendCallback(gameId, callbackName, resultJson)
}

override fun onFail(response: Response<BaseRespBean<*>>?, e: Throwable) {
super.onFail(response, e)
// The throwable is only logged. The game receives just the fixed fail message.
BBLogUtil.e("onFail" + e.message)
val resultJson = RateCallbackHelper.buildResultJson("500", "fail")
RateCallbackHelper.sendCallback(gameId, callbackName, resultJson)
}
}
