/*
 * Runs the Play in-app review in a coroutine and reports its outcome through RateCallbackHelper as
 * a JSON of code and message, sent with the caller's gameId and callbackName. It also posts user
 * feedback to the account server. requestReview and requestReviewWithLog both enter
 * startReviewFlow: the first with a completion callback and no game routing, the second with
 * routing and no callback. awaitTask turns the review-info task into a suspending call, after
 * which launchReviewFlow's task answers through a complete listener and a failure listener.
 * submitFeedback wraps postFeedback with a FeedbackObserver that reports its result the same way.
 */
package com.jalnoren.plugin.rate.manager

import android.app.Activity
import com.jalnoren.app.App
import com.jalnoren.bean.BaseRespBean
import com.jalnoren.plugin.rate.remote.RateApiProvider
import com.jalnoren.plugin.rate.game.RateCallbackHelper
import com.jalnoren.utils.ApkUtil
import com.jalnoren.utils.NetUtil
import com.jalnoren.utils.UIUtil
import com.jalnoren.utils.deviceutils.DeviceUtil
import com.jalnoren.utils.downloadutils.ApiManager
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManagerFactory
import com.ralbetec.jalnoren.bbnetwork.BBResponseObserver
import io.reactivex.schedulers.Schedulers
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 应用内评分弹窗管理器
 * 负责：触发 Google Play 应用内评分弹窗、处理交互结果、提交用户反馈
 */
class InAppRateManager {

    /**
     * 发起 Google Play 应用内评分请求
     */
    fun requestReview(activity: Activity, onFinish: (() -> Unit)?) {
        // Both gameId and callbackName are null, so onFinish is the only way this caller learns
        // the flow has ended.
        startReviewFlow(null, null, activity, onFinish)
    }

    /**
     * 发起 Google Play 应用内评分请求（游戏维度回调）
     * 流程：
     * 1. 调用 requestReviewFlow() 获取 ReviewInfo
     * 2. 使用 Activity 展示原生评分弹窗
     * 3. 回调结果：
     * code=200 -> 成功
     * code=406 -> 取消
     * code=500 -> 失败
     */
    fun requestReviewWithLog(gameId: String?, callbackName: String?, activity: Activity) {
        // No onFinish is passed, so the game learns the outcome only through the JSON that
        // RateCallbackHelper sends.
        startReviewFlow(gameId, callbackName, activity, null)
    }

    /**
     * 核心评分流程
     * 有 GameId 时回调游戏，否则走通用回调
     */
    fun startReviewFlow(
        gameId: String?,
        callbackName: String?,
        activity: Activity,
        onFinish: (() -> Unit)?,
    ) {
        // The scope is not kept, so nothing can cancel this flow; it runs on a background
        // dispatcher until the review tasks finish.
        CoroutineScope(Dispatchers.Default).launch {
            // The try covers only the setup, up to registering the listeners. The listeners run
            // later, outside it, so an exception thrown inside them is not turned into a 500
            // callback.
            try {
                // 初始化 ReviewManager
                val manager = ReviewManagerFactory.create(activity)

                // 请求评分数据
                val task = manager.requestReviewFlow()
                // Suspends until the request task completes; a failed request throws here and is
                // reported as code 500 by the catch below.
                val reviewInfo = awaitTask(task)

                // 启动评分流程（触发原生评分）
                val result = manager.launchReviewFlow(activity, reviewInfo)

                // 用户完成交互（提交或取消）
                result.addOnCompleteListener {
                    // A successful launch task only means the flow finished; the Play review API
                    // does not tell whether the user actually rated.
                    val resultJson = if (it.isSuccessful) {
                        // code=200 评分提交成功
                        RateCallbackHelper.buildResultJson("200", "success")
                    } else if (it.isCanceled) {
                        // code=406 用户取消
                        RateCallbackHelper.buildResultJson("406", "cancel")
                    } else {
                        // code=500 失败
                        RateCallbackHelper.buildResultJson("500", it.exception?.message)
                    }
                    // Here onFinish runs before the result is sent, while the catch path sends
                    // first and then calls onFinish.
                    onFinish?.invoke()
                    // For example, a completed flow builds code "200" with message "success" and
                    // sends it with the caller's gameId and callbackName exactly as given, whether
                    // null or not.
                    RateCallbackHelper.sendCallback(gameId, callbackName, resultJson)
                }

                // 评分唤起失败
                result.addOnFailureListener { e ->
                    val resultJson = RateCallbackHelper.buildResultJson("500", e.message)
                    // This path does not call onFinish; for a launched flow, only the complete
                    // listener does. The message may be null and is passed to buildResultJson as
                    // is.
                    RateCallbackHelper.sendCallback(gameId, callbackName, resultJson)
                }
            } catch (e: Exception) {
                // 异常亦回调游戏
                val resultJson = RateCallbackHelper.buildResultJson("500", e.message)
                // Sent from a thread of the Default dispatcher. The listener paths run where the
                // Task API delivers them, which is the main thread unless an executor is given.
                RateCallbackHelper.sendCallback(gameId, callbackName, resultJson)
                // onFinish also runs when setup throws, so callers waiting on it are not left
                // hanging.
                onFinish?.invoke()
            }
        }
    }

    /**
     * 将 Task<ReviewInfo> 转换为协程 await 结果
     * 失败时抛出任务的异常
     */
    private suspend fun awaitTask(task: Task<ReviewInfo>): ReviewInfo = suspendCoroutine { continuation ->
        task.addOnCompleteListener(ReviewCompleteListener(continuation))
    }

    /**
     * 发送用户反馈
     * 流程：
     * 1. 将反馈内容提交到服务端
     * 2. code=200 -> 提交成功
     * 3. code=500 -> 提交失败
     *
     * @param feedbackContent 反馈内容
     * @param gameId GameId（为空时走通用回调）
     * @param callbackName 回调名（为空时不回调）
     */
    fun submitFeedback(feedbackContent: String, gameId: String?, callbackName: String?) {
        // FeedbackObserver reports code 200 or 500 and uses the same gameId and callbackName
        // routing as the review flow.
        postFeedback(feedbackContent, FeedbackObserver(gameId, callbackName))
    }

    /**
     * The path is fixed, so all feedback goes to the same endpoint under the account base URL that
     * ApiManager supplies.
     */
    private fun getFeedbackUrl(): String {
        return ApiManager.getAccountUrl("V2/Feedback/add")
    }

    /**
     * 发送反馈网络请求
     */
    fun postFeedback(
        feedback: String,
        callBack: BBResponseObserver<BaseRespBean<*>>,
    ) {
        // Subscribes on the io scheduler with no observeOn, so the observer's callbacks run on
        // that background thread.
        RateApiProvider.getApi()
            .addFeedback(
                url = getFeedbackUrl(),
                user_id = DeviceUtil.getDeviceId(App.get()),
                access_token = "",
                equipment_model = UIUtil.getDeviceModel(),
                country = "",
                app_id = "9",
                suggest = feedback,
                app_name = ApkUtil.getAppName(),
                app_version = App.get().versionName,
                equipment_version = UIUtil.getDeviceOperationVersion(),
                ts = NetUtil.getTenDigitsTime()
            )
            .subscribeOn(Schedulers.io())
            .subscribe(callBack)
    }

}
