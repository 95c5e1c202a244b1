/*
 * Caches online video data in SpUtil as JSON under three keys: item lists per key id, the last
 * video id and position per key id, and played items per item id. The list and position maps are
 * parsed once and then kept in memory. getFileCache instead reparses whenever a non-empty value is
 * stored, so it reflects the latest write. The local file for an item is found through
 * VideoDownloadHelper under a key made from its id, with a language suffix in international
 * builds.
 */
package com.jalnoren.plugin.videool.manager;

import android.text.TextUtils;
import android.util.Pair;

import com.jalnoren.plugin.downloadmanager.helper.VideoDownloadHelper;
import com.jalnoren.plugin.videool.bean.VideoOlItemBean;
import com.jalnoren.utils.ApkUtil;
import com.jalnoren.utils.SpUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralbetec.jalnoren.utils.LanguageUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description:在线视频缓存管理
 */
public class VideoOlCacheManager {

    private Map<String, List<VideoOlItemBean>> olListCache = null;
    private Map<String, Pair<String, Long>> olLastPositionCache = null;
    /**
     * Replaced on every getFileCache call that finds non-empty stored JSON; it is kept across
     * calls only while the stored value is empty.
     */
    private Map<String, VideoOlItemBean> olFileCache = null;
    private static VideoOlCacheManager instance;
    public static final String KEY_OL_LIST_CACHE = "VIDEO_OL_LIST_CACHE";
    public static final String KEY_OL_FILE_CACHE = "VIDEO_OL_FILE_CACHE";
    public static final String KEY_OL_LAST_POSITION = "VIDEO_OL_LAST_POSITION";

    private VideoOlCacheManager() {

    }

    public static VideoOlCacheManager getInstance() {
        if (instance==null){
            synchronized (VideoOlCacheManager.class){
                if (instance==null){
                    instance = new VideoOlCacheManager();
                }
            }
        }
        return instance;
    }

    public Map<String, Pair<String, Long>> getLastPositionCache() {
        if (olLastPositionCache == null) {
            String cacheJson = SpUtil.getString(KEY_OL_LAST_POSITION, "");
            if (!TextUtils.isEmpty(cacheJson)) {
                try {
                    olLastPositionCache = new Gson()
                            .fromJson(cacheJson, new TypeToken<Map<String, Pair<String, Long>>>() {
                            }.getType());
                } catch (Exception e) {
                    SpUtil.putString(KEY_OL_LAST_POSITION, "");
                }
            }
        }
        if (olLastPositionCache == null) {
            olLastPositionCache = new HashMap<>();
        }
        return olLastPositionCache;
    }

    /**
     * A parse failure empties the stored value and keeps whatever map was loaded before, or a new
     * empty map.
     */
    public Map<String, VideoOlItemBean> getFileCache() {
        String cacheJson = SpUtil.getString(KEY_OL_FILE_CACHE, "");
        if (!TextUtils.isEmpty(cacheJson)) {
            try {
                olFileCache = new Gson()
                        .fromJson(cacheJson, new TypeToken<Map<String, VideoOlItemBean>>() {
                        }.getType());
            } catch (Exception e) {
                SpUtil.putString(KEY_OL_FILE_CACHE, "");
            }
        }
        if (olFileCache == null) {
            olFileCache = new HashMap<>();
        }
        return olFileCache;
    }

    /**
     * Sets the play time on the passed bean itself and keys it by id, so a repeat replaces the old
     * entry; then writes the whole map back.
     */
    public void cacheVideo(VideoOlItemBean videoOlItemBean) {
        Map<String, VideoOlItemBean> cache = getFileCache();
        videoOlItemBean.setPlayTime(System.currentTimeMillis());
        cache.put(videoOlItemBean.getId(), videoOlItemBean);
        SpUtil.putString(KEY_OL_FILE_CACHE, new Gson().toJson(cache));
    }

    public Map<String, List<VideoOlItemBean>> getListCache() {
        if (olListCache == null) {
            String cacheJson = SpUtil.getString(KEY_OL_LIST_CACHE, "");
            if (!TextUtils.isEmpty(cacheJson)) {
                try {
                    olListCache = new Gson()
                            .fromJson(cacheJson, new TypeToken<Map<String, List<VideoOlItemBean>>>() {
                            }.getType());
                } catch (Exception e) {
                    SpUtil.putString(KEY_OL_LIST_CACHE, "");
                }
            }
        }
        if (olListCache == null) {
            olListCache = new HashMap<>();
        }
        return olListCache;
    }

    /**
     * Writes to SpUtil; the next getFileCache call reloads from it. Null also drops the loaded
     * map, which getFileCache keeps while the stored value is empty.
     */
    public void saveFileCache(Map<String, VideoOlItemBean> fileCache) {
        if (fileCache == null) {
            SpUtil.putString(KEY_OL_FILE_CACHE, "");
            olFileCache = null;
        } else {
            SpUtil.putString(KEY_OL_FILE_CACHE, new Gson().toJson(fileCache));

        }
    }

    /**
     * Replaces any list under keyId and rewrites the whole list cache.
     */
    public void saveVideoList(String keyId, List<VideoOlItemBean> videoList) {
        Map<String, List<VideoOlItemBean>> cacheList = getListCache();
        cacheList.put(keyId, videoList);
        SpUtil.putString(KEY_OL_LIST_CACHE, new Gson().toJson(cacheList));
    }

    public Pair<String, Long> getLastPosition(String keyId) {
        Map<String, Pair<String, Long>> cache = getLastPositionCache();

        return cache.get(keyId);
    }

    /**
     * Holds one position per keyId; a new save replaces the previous video and position.
     */
    public void saveLastPosition(String keyId, String videoId, Long position) {
        Map<String, Pair<String, Long>> cache = getLastPositionCache();
        cache.put(keyId, new Pair<>(videoId, position));
        SpUtil.putString(KEY_OL_LAST_POSITION, new Gson().toJson(cache));
    }

    /**
     * Builds the path without checking that the file exists; isCached adds that check. Returns
     * null for a null bean or an empty id.
     */
    public String getCachedFilePath(VideoOlItemBean bean) {
        if (bean == null) {
            return null;
        }

        if (bean.getId().isEmpty()) {
            return null;
        }
        return VideoDownloadHelper.getFilePath(null, getCacheKey(bean));
    }

    public List<VideoOlItemBean> getVideoList(String api) {
        Map<String, List<VideoOlItemBean>> cache = getListCache();
        return cache.get(api);
    }

    /**
     * With id "42" and language "en", an international build uses "42_en" and other builds use
     * "42", so only international builds keep separate files per language.
     */
    public String getCacheKey(VideoOlItemBean videoOlItemBean) {
        String symbol = "_";
        if (ApkUtil.isInternationalApp()){
            String languageStr=symbol+ LanguageUtil.getLanguage();
            return videoOlItemBean.getId()+languageStr;
        }else {
            return videoOlItemBean.getId();
        }
    }

    /**
     * True only when a path was built and a file exists there.
     */
    public boolean isCached(VideoOlItemBean videoOlItemBean){
        String path = getCachedFilePath(videoOlItemBean);
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }
}
