/*
 * Caches, per api key, the last fetched video list and the last played video id and position. Per
 * video id, it also caches each downloaded video bean with the time it was stored. Each getter
 * returns the live in-memory map, and each save method updates that map and then writes the whole
 * map back as JSON. Local files are found through VideoDownloadHelper under an MD5 of the URL's
 * last path segment; clearCache deletes them and empties all three stores on a separate thread.
 */
package com.jalnoren.plugin.videool.manager;

import android.text.TextUtils;
import android.util.Pair;

import com.jalnoren.plugin.downloadmanager.helper.VideoDownloadHelper;
import com.jalnoren.plugin.videool.bean.VideoItemBean;
import com.jalnoren.utils.MD5;
import com.jalnoren.utils.SdUtil;
import com.jalnoren.utils.SpUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Three caches stored as JSON in SpUtil, each parsed lazily on first use and then kept in memory
 * until saveFileCache or clearCache drops it.
 */
public class VideoCacheManager {
    /**
     * Storage keys for SpUtil; the same strings are read back, so changing one leaves earlier
     * saved data unread.
     */
    public static final String KEY_LIST_CACHE = "VIDEO_CACHE";
    public static final String KEY_FILE_CACHE = "VIDEO_FILE_CACHE";
    public static final String KEY_LAST_POSITION = "VIDOE_LAST_POSITION";

    //缓存视频信息
    private Map<String, List<VideoItemBean>> listCache = null;
    //缓存视频播放进度
    private Map<String, Pair<String, Long>> lastPositionCache = null;
    //缓存的视频文件
    //videoId -> (缓存时间, item)
    private Map<String, Pair<Long, VideoItemBean>> fileCache = null;

    private static VideoCacheManager instance;

    private VideoCacheManager() {

    }
    /**
     * Lazily creates the one shared instance, checking again under the class lock so concurrent
     * first calls create only one.
     */
    public static VideoCacheManager getInstance() {
        if (instance == null) {
            synchronized (VideoCacheManager.class) {
                if (instance == null) {
                    instance = new VideoCacheManager();
                }
            }
        }

        return instance;
    }

    /**
     * An empty string is what the getters read as "no cache", so null is stored that way. The
     * loaded map is dropped, so the next read takes the stored value.
     */
    public void saveFileCache(Map<String, Pair<Long, VideoItemBean>> map) {
        if (map == null) {
            SpUtil.putString(KEY_FILE_CACHE, "");
        } else {
            SpUtil.putString(KEY_FILE_CACHE, new Gson().toJson(map));
        }
        fileCache = null;
    }

    /**
     * Returns the live map; changes made to it are persisted only by cacheVideoBean or
     * saveFileCache. Unparseable stored JSON is overwritten with an empty string, and an empty map
     * is returned.
     */
    public Map<String, Pair<Long, VideoItemBean>> getFileCache() {
        if (fileCache == null) {
            String json = SpUtil.getString(KEY_FILE_CACHE, "");
            if (!TextUtils.isEmpty(json)) {
                try {
                    fileCache = new Gson().fromJson(json, new TypeToken<Map<String, Pair<Long, VideoItemBean>>>() {
                    }.getType());
                } catch (Exception e) {
                    SpUtil.putString(KEY_FILE_CACHE, "");
                }
            }
        }

        // Covers an empty stored string, a failed parse and JSON that parses to null.
        if (fileCache == null) {
            fileCache = new HashMap<>();
        }

        return fileCache;
    }

    public Map<String, Pair<String, Long>> getLastPositionCache() {
        if (lastPositionCache == null) {
            String json = SpUtil.getString(KEY_LAST_POSITION, "");
            if (!TextUtils.isEmpty(json)) {
                try {
                    lastPositionCache = new Gson().fromJson(json, new TypeToken<Map<String, Pair<String, Long>>>() {
                    }
                            .getType());
                } catch (Exception e) {
                    SpUtil.putString(KEY_LAST_POSITION, "");
                }
            }
        }

        if (lastPositionCache == null) {
            lastPositionCache = new HashMap<>();
        }

        return lastPositionCache;
    }

    public Map<String, List<VideoItemBean>> getListCache() {
        if (listCache == null) {
            String json = SpUtil.getString(KEY_LIST_CACHE, "");
            if (!TextUtils.isEmpty(json)) {
                try {
                    listCache = new Gson().fromJson(json, new TypeToken<Map<String, List<VideoItemBean>>>() {
                    }.getType());
                } catch (Exception e) {
                    SpUtil.putString(KEY_LIST_CACHE, "");
                }
            }
        }

        if (listCache == null) {
            listCache = new HashMap<>();
        }

        return listCache;
    }

    /**
     * Replaces any list already stored for the api and rewrites the whole list cache.
     */
    public void saveVideoList(String api, List<VideoItemBean> videoItems) {
        Map<String, List<VideoItemBean>> cache = getListCache();
        cache.put(api, videoItems);
        SpUtil.putString(KEY_LIST_CACHE, new Gson().toJson(cache));
    }

    public void saveLastPosition(String api, String videoId, Long pos) {
        Map<String, Pair<String, Long>> cache = getLastPositionCache();
        cache.put(api, new Pair<>(videoId, pos));
        SpUtil.putString(KEY_LAST_POSITION, new Gson().toJson(cache));
    }

    public boolean isVideoCached(VideoItemBean bean) {
        return !TextUtils.isEmpty(getCachedFilePath(bean));
    }

    /**
     * Removing an absent api still rewrites the stored map, unchanged.
     */
    public void removeLastPosition(String api) {
        Map<String, Pair<String, Long>> cache = getLastPositionCache();
        cache.remove(api);
        SpUtil.putString(KEY_LAST_POSITION, new Gson().toJson(cache));
    }

    /**
     * Returns null for an empty name, an empty helper path or a file that does not exist on disk.
     */
    public String getExistingFilePath(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }

        String filePath = VideoDownloadHelper.getFilePath(null, fileName);
        if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
            return filePath;
        }

        return null;
    }

    /**
     * Tries the name derived from the Ali URL first, then the one from the plain URL; returns null
     * when neither file exists, which is what isVideoCached checks.
     */
    public String getCachedFilePath(VideoItemBean bean) {
        if (bean == null) {
            return null;
        }

        String aliPath = getExistingFilePath(hashUrlName(bean.getAliUrl()));
        if (!TextUtils.isEmpty(aliPath)) {
            return aliPath;
        }
        String urlPath = getExistingFilePath(hashUrlName(bean.getUrl()));
        if (!TextUtils.isEmpty(urlPath)) {
            return urlPath;
        }
        return null;
    }

    /**
     * Keyed by video id, so caching the same video again replaces its entry and refreshes the time
     * stamp.
     */
    public void cacheVideoBean(VideoItemBean bean) {
        Map<String, Pair<Long, VideoItemBean>> cache = getFileCache();
        cache.put(bean.getVideoId(), new Pair<>(System.currentTimeMillis(), bean));
        SpUtil.putString(KEY_FILE_CACHE, new Gson().toJson(cache));
    }

    public Pair<String, Long> getLastPosition(String api) {
        Map<String, Pair<String, Long>> cache = getLastPositionCache();
        return cache.get(api);
    }

    public List<VideoItemBean> getVideoList(String api) {
        Map<String, List<VideoItemBean>> cache = getListCache();
        return cache.get(api);
    }

    /**
     * Returns at once while the work runs on a new thread. A failure while deleting files stops
     * the loop, but the three stored values are still emptied afterwards.
     */
    public static void clearCache() {
        new Thread() {
            @Override
            public void run() {
                super.run();

                try {
                    Map<String, Pair<Long, VideoItemBean>> cache = VideoCacheManager.getInstance().getFileCache();
                    if (cache != null && !cache.isEmpty()) {
                        for (String videoId : cache.keySet()) {
                            Pair<Long, VideoItemBean> info = cache.get(videoId);
                            if (info != null) {
                                // Looks the file up again from the bean's URLs, so an entry whose
                                // file is already gone yields a null path.
                                String cachePath = VideoCacheManager.getInstance().getCachedFilePath(info.second);
                                SdUtil.deleteFolderFile(cachePath, true);
                            }

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                SpUtil.putString(VideoCacheManager.KEY_FILE_CACHE, "");
                SpUtil.putString(VideoCacheManager.KEY_LIST_CACHE, "");
                SpUtil.putString(VideoCacheManager.KEY_LAST_POSITION, "");
                // The loaded maps go too, so reads and saves start from the cleared values.
                VideoCacheManager manager = VideoCacheManager.getInstance();
                manager.fileCache = null;
                manager.listCache = null;
                manager.lastPositionCache = null;
            }
        }.start();
    }

    /**
     * Hashes only the part after the last slash: for a URL ending in "/clip.mp4", the name is the
     * 32-character lowercase MD5 of "clip.mp4". Returns null for an empty string or one with no
     * slash.
     */
    public String hashUrlName(String url) {
        String fileName = null;
        if (!TextUtils.isEmpty(url) && url.contains("/")) {
            fileName = url.substring(url.lastIndexOf("/") + 1);
            fileName = MD5.md5For32BitLowercase(fileName);
        }
        return fileName;
    }

}
