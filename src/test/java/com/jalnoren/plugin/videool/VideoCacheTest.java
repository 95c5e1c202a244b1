/*
 * Robolectric tests for the two video caches. VideoOlCacheManager holds online items keyed by id
 * and language, and VideoCacheManager holds downloaded files named by a hash of the URL's last
 * segment. Both keep lists, last positions and a file cache in preferences.
 * VideoTests.restartCaches runs in @Before and again mid-test to simulate a new process, so values
 * must come back from storage.
 */
package com.jalnoren.plugin.videool;

import static com.jalnoren.plugin.videool.VideoTests.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalnoren.plugin.downloadmanager.helper.VideoDownloadHelper;
import com.jalnoren.plugin.videool.bean.VideoItemBean;
import com.jalnoren.plugin.videool.bean.VideoOlItemBean;
import com.jalnoren.plugin.videool.manager.VideoCacheManager;
import com.jalnoren.plugin.videool.manager.VideoOlCacheManager;
import com.jalnoren.utils.SpUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

/** Jobs 4 and 5 of issue 8: the online-video cache and the downloaded-video cache. */
@RunWith(RobolectricTestRunner.class)
public class VideoCacheTest {

    @Before
    public void setUp() throws Exception {
        VideoTests.restartCaches();
        // The online cache key ends with the language, so English makes item a's key a_en.
        Locale.setDefault(Locale.ENGLISH);
    }

    @Test
    public void job4_onlineCacheKeepsListsPositionsPlayedItemsAndFiles() throws Exception {
        VideoOlItemBean a = item("a", "A");
        VideoOlCacheManager cache = VideoOlCacheManager.getInstance();
        cache.saveVideoList("k", Arrays.asList(a, item("b", "B")));
        cache.saveLastPosition("k", "b", 42L);
        cache.cacheVideo(a);
        // Reloading proves the list, position and play time were saved, not only held in memory.
        VideoTests.restartCaches();
        cache = VideoOlCacheManager.getInstance();

        assertEquals("b", cache.getVideoList("k").get(1).getId());
        assertEquals("b", cache.getLastPosition("k").first);
        assertEquals(42L, (long) cache.getLastPosition("k").second);
        assertTrue(cache.getFileCache().get("a").getPlayTime() > 0);
        // The key joins id and language, and the path is the download helper's path for that key;
        // the item counts as cached only once the file exists.
        assertEquals("a_en", cache.getCacheKey(a));
        assertEquals(VideoDownloadHelper.getFilePath(null, "a_en"), cache.getCachedFilePath(a));
        assertFalse(cache.isCached(a));
        VideoTests.download(a);
        assertTrue(cache.isCached(a));
    }

    @Test
    public void onlineCacheDropsUnreadableDataAndNamelessItems() throws Exception {
        // A list stored as [1] cannot be read as items, so the read gives null and the stored
        // string is cleared to empty.
        SpUtil.putString(VideoOlCacheManager.KEY_OL_LIST_CACHE, "[1]");
        assertNull(VideoOlCacheManager.getInstance().getVideoList("k"));
        assertEquals("", SpUtil.getString(VideoOlCacheManager.KEY_OL_LIST_CACHE, null));
        // An item with an empty id, or no item at all, has no path.
        assertNull(VideoOlCacheManager.getInstance().getCachedFilePath(item("", "no id")));
        assertNull(VideoOlCacheManager.getInstance().getCachedFilePath(null));
    }

    private static VideoItemBean video(String id, String url, String aliUrl) {
        VideoItemBean bean = new VideoItemBean();
        bean.setVideoId(id);
        bean.setUrl(url);
        bean.setAliUrl(aliUrl);
        return bean;
    }

    /**
     * Creates an empty file, with parent folders, where the download cache expects the URL's file.
     */
    private static File file(String url) throws Exception {
        File file = new File(VideoDownloadHelper.getFilePath(null, VideoCacheManager.getInstance().hashUrlName(url)));
        file.getParentFile().mkdirs();
        file.createNewFile();
        return file;
    }

    @Test
    public void job5_downloadCacheFindsFilesAndClearCacheDeletesThem() throws Exception {
        VideoCacheManager cache = VideoCacheManager.getInstance();
        VideoItemBean bean = video("v", "http://h/x/u.mp4", "http://ali/y/u2.mp4");
        assertFalse(cache.isVideoCached(bean));
        File urlFile = file(bean.getUrl());
        assertEquals(urlFile.getAbsolutePath(), cache.getCachedFilePath(bean));
        File aliFile = file(bean.getAliUrl());
        // Once the aliUrl file also exists, its path is returned instead of the url file's.
        assertEquals(aliFile.getAbsolutePath(), cache.getCachedFilePath(bean));
        cache.cacheVideoBean(bean);
        cache.saveVideoList("api", Arrays.asList(bean));
        cache.saveLastPosition("api", "v", 7L);

        VideoCacheManager.clearCache();
        // clearCache finishes in the background, so the test polls up to 2 seconds (200 × 10 ms)
        // for the position key to be emptied.
        for (int i = 0; i < 200 && !"".equals(SpUtil.getString(VideoCacheManager.KEY_LAST_POSITION, null)); i++) {
            Thread.sleep(10);
        }
        assertFalse(aliFile.exists());
        assertEquals("", SpUtil.getString(VideoCacheManager.KEY_FILE_CACHE, null));
        assertEquals("", SpUtil.getString(VideoCacheManager.KEY_LIST_CACHE, null));
        assertEquals("", SpUtil.getString(VideoCacheManager.KEY_LAST_POSITION, null));
    }

    @Test
    public void clearCacheAlsoEmptiesTheLoadedCaches() throws Exception {
        VideoCacheManager cache = VideoCacheManager.getInstance();
        cache.saveVideoList("api", Arrays.asList(video("v", null, null)));
        cache.saveLastPosition("api", "v", 7L);
        VideoCacheManager.clearCache();
        // Polls until the in-memory position is gone; saving another position afterwards must not
        // write the old api entry back.
        for (int i = 0; i < 200 && cache.getLastPosition("api") != null; i++) {
            Thread.sleep(10);
        }
        cache.saveLastPosition("other", "w", 1L);
        assertNull(cache.getVideoList("api"));
        assertFalse(SpUtil.getString(VideoCacheManager.KEY_LAST_POSITION, "").contains("api"));
    }

    @Test
    public void savedFileCacheIsWhatLaterReadsAndSavesSee() throws Exception {
        VideoCacheManager cache = VideoCacheManager.getInstance();
        cache.cacheVideoBean(video("v", null, null));
        // Saving null empties the file cache in memory and in storage, so after a restart only the
        // later entry w remains.
        cache.saveFileCache(null);
        assertTrue(cache.getFileCache().isEmpty());
        cache.cacheVideoBean(video("w", null, null));
        VideoTests.restartCaches();
        assertEquals(Collections.singleton("w"), VideoCacheManager.getInstance().getFileCache().keySet());
    }

    @Test
    public void onlineFileCacheSavedAsNoneReadsEmpty() {
        VideoOlCacheManager cache = VideoOlCacheManager.getInstance();
        cache.cacheVideo(item("a", "A"));
        // The online cache treats a null save the same way.
        cache.saveFileCache(null);
        assertTrue(cache.getFileCache().isEmpty());
    }

    @Test
    public void downloadCacheNamesFilesByTheLastUrlSegment() {
        VideoCacheManager cache = VideoCacheManager.getInstance();
        assertEquals("2a1f28800d49717bbf88dc2c704f4390", cache.hashUrlName("http://h/a.mp4"));
        // Host and folders do not change the name, only the last segment. A string without a slash
        // gives null, as does a bean without URLs.
        assertEquals(cache.hashUrlName("http://h/a.mp4"), cache.hashUrlName("https://other/dir/a.mp4"));
        assertNull(cache.hashUrlName("a.mp4"));
        assertNull(cache.getCachedFilePath(video("v", null, null)));
    }
}
