/*
 * Tracks rewarded-video watches and grants a timed ad-free window, keeping all state in SpUtil
 * keys so it outlives the process. incrementWatchNum counts a watch and, once the count reaches
 * the stored in-use threshold, sets the enabled flag, starts the countdown and records an
 * analytics event. onRewardVideoWatched copies the remote config into the in-use keys while no
 * window is active, then starts or resumes the countdown if the flag is set. On each tick,
 * TimerCountListener stores the remaining milliseconds and pushes formatted text to the one
 * optional CountDownListener. When the countdown finishes, resetData clears the count, the
 * remaining time and the flag, and reloads the in-use config.
 */
package com.jalnoren.plugin.removeads.help

import com.jalnoren.bean.RemoveAdEntryConfigBean
import com.jalnoren.plugin.removeads.analysis.AnalysisIds
import com.jalnoren.utils.BBLogUtil
import com.jalnoren.utils.CountTimeHelp
import com.jalnoren.utils.SpUtil
import com.ralbetec.jalnoren.analysis.proxy.AiolosAnalysisManager

/**
 * Desc 激励视频去广告
 */
object RemoveInterstitialAdsHelper {

    const val TAG = "RemoveInterstitialAdsHelper"

    //看视频去广告相关字段
    private const val WATCH_REWARD_VIDEO_TO_REMOVE_ADS_NUM = "WATCH_REWARD_VIDEO_TO_REMOVE_ADS_NUM"
    /**
     * Holds the remaining countdown time in milliseconds, written on every tick; 0 means the next
     * countdown starts from the full configured duration.
     */
    private const val WATCH_REWARD_VIDEO_TO_REMOVE_ADS_EXEMPT_TIME =
        "WATCH_REWARD_VIDEO_TO_REMOVE_ADS_EXEMPT_TIME"
    /**
     * Holds snapshots of the remote config. They are only refreshed while no window is active, so
     * a config change does not alter a window already running.
     */
    private const val WATCH_REWARD_VIDEO_TO_REMOVE_ADS_NUM_CONFIG_IN_USE =
        "WATCH_REWARD_VIDEO_TO_REMOVE_ADS_NUM_CONFIG_IN_USE"
    private const val WATCH_REWARD_VIDEO_TO_REMOVE_ADS_EXEMPT_TIME_CONFIG_IN_USE =
        "WATCH_REWARD_VIDEO_TO_REMOVE_ADS_EXEMPT_TIME_CONFIG_IN_USE"
    private const val WATCH_REWARD_VIDEO_IS_CAN_REMOVE_ADS = "WATCH_REWARD_VIDEO_IS_CAN_REMOVE_ADS"
    /**
     * At most one UI listener; a later setCountDownListener replaces it, and reset or
     * clearCountDownListener detaches it.
     */
    private var countDownListener: CountDownListener? = null
    /**
     * The only live timer; startCountDown destroys any previous one before creating a new one, so
     * ticks never come from two timers.
     */
    private var countTimeHelp: CountTimeHelp? = null

    /**
     * 是否可去广告
     */
    public fun isRemoveAdsEnabled(): Boolean {
        // Reads false when the key has never been written.
        return SpUtil.getBoolean(WATCH_REWARD_VIDEO_IS_CAN_REMOVE_ADS, false)
    }

    /**
     * 同步使用中配置，可去广告时开始倒计时
     */
    public fun onRewardVideoWatched() {
        // Refreshes the in-use values only when no window is active, so a running window keeps the
        // threshold and duration it started with.
        if (!isRemoveAdsEnabled()) {
            //配置更新，更新使用中配置
            val watchNum: Int = getWatchNumConfig()
            val exemptTime: Int = getExemptTimeConfig()
            setWatchNumInUse(watchNum)
            setExemptTimeInUse(exemptTime)
            BBLogUtil.e(TAG, "重置使用中配置，WatchNum：$watchNum，ExemptTime：$exemptTime")
            // A lowered threshold can already be met. For example, with a count of 3 and a new
            // config of 2, the count is clamped to 2, the flag is set, and the check below starts
            // the countdown.
            if (getWatchNum() >= watchNum) {
                setWatchNum(watchNum)
                setCanRemoveAds(true)
                BBLogUtil.e(
                    TAG,
                    "配置更新，累计观看次数>=配置观看次数，更新累计观看次数，WatchNum：$watchNum，满足去广告条件"
                )

            }
        }
        // Checked again after the sync, so this either resumes an active window or starts one that
        // the sync has just granted.
        if (isRemoveAdsEnabled()) {
            startCountDown()
        }
    }



    /**
     * 累计观看次数加1，满足去广告条件时开始倒计时
     */
    public fun incrementWatchNum() {
        // Relies on the in-use threshold having been stored by onRewardVideoWatched or resetData,
        // since getWatchNumInUse reads 0 otherwise.
        val watchNum: Int = getWatchNum() + 1
        setWatchNum(watchNum)
        BBLogUtil.e(TAG, "累计观看次数加1，WatchNum：" + watchNum)
        // With a threshold of 2, the first watch stores 1 and does nothing, and the second stores
        // 2 and grants. A later call restarts the timer from the stored remaining time, which does
        // not extend the window.
        if (getWatchNum() >= getWatchNumInUse()) {
            //满足去广告条件
            setCanRemoveAds(true)

            //开始计时
            startCountDown()

            //获取激励视频去广告，满足去广告条件的日志
            AiolosAnalysisManager.getInstance().recordEvent(AnalysisIds.REWARD_REMOVE_ADS_GRANTED)
        }

    }

    /**
     * 开始倒计时
     * 剩余时间记录到sp，倒计时结束后，重置配置到默认，重置观看次数到0，重置状态到不可去广告
     */
    private fun startCountDown() {
        countTimeHelp?.destroy()
        // A nonzero stored value resumes an interrupted window instead of restarting it.
        var time: Long = getRewardExemptTime()
        if (time == 0L) {
            // The in-use duration is in minutes: 10 becomes 10 * 60 * 1000 = 600000 ms.
            time = getExemptTimeInUse() * 60 * 1000L
        }
        BBLogUtil.e(TAG, "开始倒计时，time：$time")
        countTimeHelp = CountTimeHelp.newCountDownHelp(time)
        // Each tick of this listener overwrites the stored remaining time, which is what lets a
        // later start resume.
        countTimeHelp?.setOnCountListener(TimerCountListener())
        countTimeHelp?.start()

    }

    private fun destroyCountDown() {
        // Any exception from destroy is only printed, so callers continue afterwards.
        try {
            if (countTimeHelp != null) {
                countTimeHelp?.destroy()
                countTimeHelp = null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 计时器结束时调用，
     * 1，重置配置到默认，
     * 2，重置观看次数到0，
     * 3，重置状态到不可去广告
     */
    private fun resetData() {
        BBLogUtil.e(TAG, "重置数据")
        // Clearing the stored remaining time to 0 makes the next window use the full configured
        // duration.
        setCanRemoveAds(false)
        setWatchNum(0)
        setExemptTime(0L)
        setWatchNumInUse(getWatchNumConfig())
        setExemptTimeInUse(getExemptTimeConfig())
    }

    /**
     * Stops the timer and detaches the UI listener but leaves the stored flag and remaining time,
     * so a later onRewardVideoWatched resumes the window.
     */
    public fun reset() {
        clearCountDownListener()
        destroyCountDown()
    }

    /**
     * 获取免广时长
     */
    private fun getExemptTimeConfig(): Int {
        val rewardRemoveAd = RemoveAdEntryConfigBean.create().rewardRemoveAd
        // Falls back to 10 minutes when the config or its field is missing.
        return rewardRemoveAd?.exemptTime ?: 10
    }

    /**
     * 获取激励视频免广累计次数配置
     */
    private fun getWatchNumConfig(): Int {
        val rewardRemoveAd = RemoveAdEntryConfigBean.create().rewardRemoveAd
        // Falls back to 2 watches when the config or its field is missing.
        return rewardRemoveAd?.cumulativeNum ?: 2
    }

    /**
     * 获取免广时长
     */
    public fun getExemptTimeInUse(): Int {
        // Reads 0 when never stored.
        return SpUtil.getInt(
            WATCH_REWARD_VIDEO_TO_REMOVE_ADS_EXEMPT_TIME_CONFIG_IN_USE, 0
        )
    }

    /**
     * 获取激励视频免广累计次数
     */
    public fun getWatchNumInUse(): Int {
        return SpUtil.getInt(WATCH_REWARD_VIDEO_TO_REMOVE_ADS_NUM_CONFIG_IN_USE, 0)
    }

    /**
     * 获取激励视频免广累计次数
     */
    public fun getWatchNum(): Int {
        return SpUtil.getInt(WATCH_REWARD_VIDEO_TO_REMOVE_ADS_NUM, 0)
    }

    /**
     * 获取激励视频免广累计时间
     */
    private fun getRewardExemptTime(): Long {
        // Remaining milliseconds; reads 0 when never stored.
        return SpUtil.getLong(WATCH_REWARD_VIDEO_TO_REMOVE_ADS_EXEMPT_TIME, 0)
    }

    private fun setWatchNumInUse(watchNumInUse: Int) {
        SpUtil.putInt(WATCH_REWARD_VIDEO_TO_REMOVE_ADS_NUM_CONFIG_IN_USE, watchNumInUse)
    }

    private fun setExemptTimeInUse(exemptTimeInUse: Int) {
        SpUtil.putInt(
            WATCH_REWARD_VIDEO_TO_REMOVE_ADS_EXEMPT_TIME_CONFIG_IN_USE, exemptTimeInUse
        )
    }

    private fun setWatchNum(watchNum: Int) {
        SpUtil.putInt(WATCH_REWARD_VIDEO_TO_REMOVE_ADS_NUM, watchNum)
    }

    private fun setCanRemoveAds(canRemoveAds: Boolean) {
        SpUtil.putBoolean(WATCH_REWARD_VIDEO_IS_CAN_REMOVE_ADS, canRemoveAds)
    }

    private fun setExemptTime(exemptTime: Long) {
        SpUtil.putLong(WATCH_REWARD_VIDEO_TO_REMOVE_ADS_EXEMPT_TIME, exemptTime)
    }

    /**
     * 设置倒计时监听
     */
    public fun setCountDownListener(listener: CountDownListener) {
        countDownListener = listener
    }

    /**
     * 倒计时监听
     */
    public class TimerCountListener : CountTimeHelp.OnCountListener {
        /**
         * Formats mm:ss, or hh:mm:ss when hours are nonzero, padding values below 10 and
         * truncating the seconds. For example, hour 0, minute 5 and second 7.9 give "05:07"; hour
         * 1, minute 2 and second 3 give "01:02:03".
         */
        override fun onCount(time: Long, hour: Long, minute: Long, second: Float) {
            BBLogUtil.e(
                TAG,
                "计时器：time: " + time + ", hour: " + hour + ", minute: " + minute + ", second: " + second
            )
            // Stored on each tick even when no listener is attached.
            setExemptTime(time)
            val listener = countDownListener
            if (listener != null) {
                val stringBuffer = StringBuffer()
                if (hour != 0L) {
                    stringBuffer.append(if (hour < 10) "0" + hour.toInt() else hour.toInt())
                        .append(":")
                }
                stringBuffer.append(if (minute < 10) "0" + minute.toInt() else minute.toInt())
                    .append(":")
                    .append(if (second < 10) "0" + second.toInt() else second.toInt())
                listener.onTimeText(stringBuffer.toString())
            }
        }

        override fun onFinish() {
            BBLogUtil.e(TAG, "倒计时结束")
            // Stored state is reset before the UI listener is notified, so anything it reads
            // through this object already reflects the ended window.
            resetData()
            destroyCountDown()
            countDownListener?.onFinish()
            AiolosAnalysisManager.getInstance().recordEvent(AnalysisIds.REWARD_REMOVE_ADS_ENDED)
        }
    }

    /**
     * 清除倒计时监听
     */
    public fun clearCountDownListener() {
        if (countDownListener != null) {
            countDownListener = null
        }
    }

    /**
     * onTimeText receives the text built in onCount, and onFinish fires once the window has ended
     * and been reset.
     */
    interface CountDownListener {
        /**
         * 倒计时文本回调
         */
        fun onTimeText(text: String)

        /**
         * 倒计时结束
         */
        fun onFinish()
    }

}
