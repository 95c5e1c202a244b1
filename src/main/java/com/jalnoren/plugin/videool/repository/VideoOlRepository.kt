/*
 * Serves online-video data to callers. Subclasses supply the list, and getVideoInfo resolves a
 * playable URL by calling AlbumVideoApi with an attempt number and a site level, recursing until a
 * URL arrives, the server reports no more data, the network drops or the attempt number passes 10.
 * loadVideoList merges the server list with the cached list for currentVideoId, chooses the items
 * and start position by network state, saves a nonempty server list back to the cache and delivers
 * the result through the callback. currentVideoId must be set before loadVideoList, because it
 * keys every cache read and write.
 */
package com.jalnoren.plugin.videool.repository

import android.text.TextUtils
import android.util.Pair
import com.jalnoren.plugin.videool.VideoLogger
import com.jalnoren.plugin.videool.bean.VideoOlInfoBean
import com.jalnoren.plugin.videool.bean.VideoOlItemBean
import com.jalnoren.plugin.videool.manager.VideoOlCacheManager
import com.jalnoren.plugin.videool.repository.api.AlbumVideoApi
import com.jalnoren.utils.BBLogUtil
import com.jalnoren.utils.NetUtil
import kotlin.coroutines.cancellation.CancellationException

/**
 * 视频在线播放数据仓库抽象类
 * 提供统一的数据获取接口
 */
abstract class VideoOlRepository {

    /** 当前视频ID */
    var currentVideoId: String? = null

    /**
     * 获取视频列表
     * @return 视频列表
     */
    abstract suspend fun getVideoList(): List<VideoOlItemBean>

    /**
     * 获取视频详细信息
     * 
     * 逻辑说明：
     * 1. 如果videoInfoBean为null，表示首次请求，使用默认参数发起请求
     * 2. 如果videoInfoBean不为null：
     *    - canRetry=0: 表示服务端没有数据了，放弃继续请求
     *    - canRetry=1: 表示服务端可能还有更多数据，继续请求
     * 3. 每次请求必须考虑level的等级变化：
     *    - 可以从当前videoInfoBean中获取level和retryCount
     *    - 这些参数可能随着服务端数据更新而变化
     * 4. 支持递归重试，直到获取到有效的视频URL或无法继续重试
     */
    open suspend fun getVideoInfo(videoItem: VideoOlItemBean, videoInfoBean: VideoOlInfoBean?): VideoOlInfoBean? {
        // A first request starts at level 0 with attempt number 1.
        var level = 0
        var retryCount = 1

        if (videoInfoBean != null) {
            if (videoInfoBean.canRetry == 0) {
                VideoLogger.log { "getVideoInfo 服务端没有数据了" }
                return null
            }

            // Continues from the previous result's counters. A success at attempt 1 stores 2, so
            // the next call starts at 2.
            retryCount = videoInfoBean.retryCount
            level = videoInfoBean.level

        }

        return fetchVideoInfoWithRetry(videoItem.id, retryCount, level)
    }

    /**
     * 具体获取VideoInfo的操作
     */
    private suspend fun fetchVideoInfoWithRetry(id: String, retryCount: Int, level: Int): VideoOlInfoBean? {
        VideoLogger.log { "loadVideoInfo retryCount: $retryCount" }
        // 有网络才继续
        if (!NetUtil.isNetActive()) {
            return null
        }

        // 最多调用10次
        if (retryCount > 10) {
            return null
        }

        try {
            val response = AlbumVideoApi.getInstance().fetchVideoInfo(id, retryCount, level, "")

            // A failed response, null data, or an empty URL with canRetry not 0 falls through to
            // the retry below.
            if (response.isSuccess() && response.data != null) {
                val data = response.data

                val url = data!!.url
                if (!TextUtils.isEmpty(url)) {
                    //数据获取成功了
                    val newVideoInfo = VideoOlInfoBean()
                    // 视频数据获取总次数
                    newVideoInfo.retryCount = retryCount + 1
                    // 是否可以继续获取视频数据
                    newVideoInfo.canRetry = data.canRetry
                    // 	当前视频站点等级
                    newVideoInfo.level = data.level
                    newVideoInfo.url = url

                    VideoLogger.log { "loadVideoInfo 获取成功，retryCount: ${newVideoInfo.retryCount}，level: ${newVideoInfo.level}" }
                    return newVideoInfo
                } else if (data.canRetry == 0) {
                    VideoLogger.log { "loadVideoInfo 服务端没有数据了" }
                    // 数据没有获取到，且服务端也返回说没有数据了，那本次就结束了
                    return null
                }
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown so coroutine cancellation propagates instead of being
            // retried.
            throw e
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Failures and exceptions other than cancellation retry immediately with no delay and the
        // same level. Recursion depth is bounded by the cap above.
        return fetchVideoInfoWithRetry(id, retryCount + 1, level)
    }

    /**
     * 在线加载列表
     */
    fun loadVideoList(
        serverList: List<VideoOlItemBean>?,
        funCallback: (listData: List<VideoOlItemBean?>, selectIndex: Int, currentProgress: Long) -> Unit
    ) {
        val listData = mutableListOf<VideoOlItemBean>()
        var selectIndex = 0
        var currentProgress: Long = 0

        // A null server list is treated as empty.
        val saveList = serverList ?: mutableListOf()
        // 数据兼容处理
        var cacheData: List<VideoOlItemBean>? =
            VideoOlCacheManager.getInstance().getVideoList(currentVideoId)
        // Drops cached entries that have neither a cover nor a name; a null cache becomes an empty
        // list.
        cacheData = cacheData?.filter {
            var isDisplayable = true
            if (it.coverUrl == null && it.name == null) {
                isDisplayable = false
                BBLogUtil.e("获取到不符合展示数据，不添加进列表 id: ${it.id}")
            }

            isDisplayable
        }?.toMutableList() ?: mutableListOf()


        // On Wi-Fi, equal sizes mean the server list is used and the last position is restored.
        // For example, 5 cached and 5 server items restore the saved id and progress. Only counts
        // are compared, not contents.
        if (NetUtil.isWiFiActive()) {
            // wifi状态下
            if (cacheData.size == saveList.size) {
                // 缓存列表与服务端列表数量一致，恢复上次播放位置
                listData.addAll(saveList)

                val lastPosition: Pair<String, Long>? =
                    VideoOlCacheManager.getInstance().getLastPosition(currentVideoId)
                // If the saved id is missing or not found, playback starts at index 0 with
                // progress 0.
                if (lastPosition != null && !TextUtils.isEmpty(lastPosition.first)) {
                    loop@ for (i in listData.indices) {
                        if (lastPosition.first == listData[i].id) {
                            selectIndex = i
                            currentProgress = lastPosition.second
                            break@loop
                        }
                    }
                }
            } else if (saveList.isNotEmpty()) {
                // When the sizes differ, server items are preferred and cached items are the
                // fallback; the position is not restored.
                listData.addAll(saveList)
            } else if (cacheData.isNotEmpty()) {
                listData.addAll(cacheData)
            }
        } else if (NetUtil.isUseTraffic()) {
            //非wifi状态
            if (saveList.isNotEmpty()) {
                // On metered data, the server list is preferred over the cache.
                listData.addAll(saveList)
            } else if (cacheData.isNotEmpty()) {
                listData.addAll(cacheData)
            }
            // 在全部集数中定位到第一个有缓存的数据
            for (i in listData.indices) {
                // Starts at the first locally cached item, or stays at 0 if none is cached;
                // progress is not restored.
                if (VideoOlCacheManager.getInstance().isCached(listData[i])) {
                    selectIndex = i
                    break
                }
            }

        } else {
            // With no network, only locally cached items are kept, so the list may be empty; the
            // index stays 0.
            if (saveList.isNotEmpty()) {
                //没有网络，有服务端数据，只保留其中已缓存的视频
                for (temp in saveList) {
                    if (VideoOlCacheManager.getInstance().isCached(temp)) {
                        listData.add(temp)
                    }
                }
            } else {
                //没有网络，没有服务端数据，只保留缓存数据中已缓存的视频
                for (temp in cacheData) {
                    if (VideoOlCacheManager.getInstance().isCached(temp)) {
                        listData.add(temp)
                    }
                }
            }
        }

        // An empty server response leaves the previous cached list in place.
        if (saveList.isNotEmpty()) {
            VideoOlCacheManager.getInstance().saveVideoList(currentVideoId, saveList)
        }

        // The callback runs synchronously on the caller's thread, possibly with an empty list.
        funCallback.invoke(listData, selectIndex, currentProgress)
    }


}
