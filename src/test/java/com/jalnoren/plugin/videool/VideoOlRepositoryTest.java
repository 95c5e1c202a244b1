/*
 * Checks the video repositories against a local content server fed from DATA. Album, tag,
 * collection and OTT lists become item beans, and album play addresses step through the server's
 * list for an item. loadVideoList picks the start episode from the network type, the cached list,
 * the saved position and downloaded files. setUp resets the cache singletons, sets Wi-Fi, starts
 * the server and points NetworkManager at it; tearDown stops it and clears the base URL. Suspend
 * calls run to completion through VideoTests.await, so every assertion sees the finished result.
 */
package com.jalnoren.plugin.videool;

import static android.net.ConnectivityManager.TYPE_MOBILE;
import static android.net.ConnectivityManager.TYPE_WIFI;
import static com.jalnoren.plugin.videool.VideoTests.OFFLINE;
import static com.jalnoren.plugin.videool.VideoTests.await;
import static com.jalnoren.plugin.videool.VideoTests.download;
import static com.jalnoren.plugin.videool.VideoTests.item;
import static com.jalnoren.plugin.videool.VideoTests.network;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalnoren.plugin.videool.bean.VideoOlInfoBean;
import com.jalnoren.plugin.videool.bean.VideoOlItemBean;
import com.jalnoren.plugin.videool.manager.VideoOlCacheManager;
import com.jalnoren.plugin.videool.repository.AlbumVideoRepository;
import com.jalnoren.plugin.videool.repository.CollectVideoRepository;
import com.jalnoren.plugin.videool.repository.OttVideoRepository;
import com.jalnoren.plugin.videool.repository.TagVideoRepository;
import com.jalnoren.plugin.videool.repository.VideoOlRepository;
import com.jalnoren.plugin.videool.repository.api.VideoContentServer;
import com.ralbetec.jalnoren.bbnetwork.NetworkManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Unit;

/** Jobs 1-3 of issue 8: the lists from the content server, play addresses, the start episode. */
@RunWith(RobolectricTestRunner.class)
public class VideoOlRepositoryTest {

    /**
     * Written with single quotes and turned into real JSON by the trailing replace, so the text
     * needs no escaped quotes. Album a1 has three entries and t1's en list two, yet the tests
     * expect two and one items back, so the repositories filter what the server sends.
     */
    private static final String DATA = ("{'albums':{'a1':["
            + "{'mediaID':11,'name':'A','coverUrl':'c11','markTag':'新','publishType':3,'mediaPrice':2},"
            + "{'mediaID':12,'name':'B','markTag':'新热','publishType':1,'mediaPrice':2},"
            + "{'mediaID':13,'name':'C','publishType':5}]},"
            + "'tags':{'t1':{'en':[{'id':21,'markTag':'新热','fieldData':{'name':'T'}},{'id':22}]}},"
            + "'collections':{'7a91a681f0794c6aa678c9fc8281a9a5':["
            + "{'id':'c1','title':'Title','picUrl':'p1','markTag':'限免','fieldData':{'name':''}}]},"
            + "'ott':{'o1':{'en':[{'id':'v1','name':'O','img':'i1','standby_url':'http://cdn/v1.mp4'}]}},"
            + "'playUrls':{'11':['http://s1/11.mp4','http://s2/11.mp4'],'12':['']}}").replace('\'', '"');

    /**
     * listsAreEmptyOnFailure stops this server and then replaces it with a new one, so tearDown
     * always finds a running server to stop.
     */
    private VideoContentServer server;

    @Before
    public void setUp() throws Exception {
        // Runs first so that no list or position saved by an earlier test leaks into this one.
        VideoTests.restartCaches();
        network(TYPE_WIFI);
        // start() returns the server itself, so the field holds a running instance whose base URL
        // every repository request then uses.
        server = new VideoContentServer(DATA).start();
        NetworkManager.setBaseUrl(server.getBaseUrl());
        // OTT lists are read under a language key, so o1 is read from its en entry in DATA.
        OttVideoRepository.Companion.setLanguage("en");
    }

    @After
    public void tearDown() {
        server.stop();
        // Cleared so that a later test class sends no requests to the stopped server.
        NetworkManager.setBaseUrl(null);
    }

    /**
     * Runs getVideoList on the calling thread until it delivers, and returns the delivered list.
     */
    private static List<VideoOlItemBean> list(VideoOlRepository repo) throws Exception {
        return await(c -> repo.getVideoList(c));
    }

    /**
     * last is the info returned by the previous call for the same item, or null for a first
     * attempt; the album repository uses it to move on to the next play address.
     */
    private static VideoOlInfoBean info(VideoOlRepository repo, VideoOlItemBean item, VideoOlInfoBean last) throws Exception {
        return await(c -> repo.getVideoInfo(item, last, c));
    }

    @Test
    public void job1_listsComeFromTheServerAsItems() throws Exception {
        // Order follows the server list, so item 0 is id 11, and its mark tag and price give the
        // limit-free and new flags.
        List<VideoOlItemBean> album = list(new AlbumVideoRepository("a1"));
        assertEquals(2, album.size());
        assertEquals("11", album.get(0).getId());
        assertTrue(album.get(0).isLimitFree() && album.get(0).isNew());
        assertFalse(album.get(1).isNew() || album.get(1).isHot());

        // Only one item comes from t1's en list; the entry that has nothing but an id is not among
        // the results.
        List<VideoOlItemBean> tag = list(new TagVideoRepository("t1", "en"));
        assertEquals(1, tag.size());
        assertTrue(tag.get(0).isFree() && tag.get(0).isNew() && tag.get(0).isHot());

        // The collection entry's title and picUrl become the item's name and cover, even though
        // fieldData holds an empty name.
        VideoOlItemBean collected = list(new CollectVideoRepository("c")).get(0);
        assertEquals("Title", collected.getName());
        assertEquals("p1", collected.getCoverUrl());
        assertTrue(collected.isLimitFree());

        // An OTT entry keeps its standby address as the play URL and its img as the cover, so it
        // needs no later address lookup.
        VideoOlItemBean ott = list(new OttVideoRepository("o1")).get(0);
        assertEquals("http://cdn/v1.mp4", ott.getUrl());
        assertEquals("i1", ott.getCoverUrl());
    }

    @Test
    public void listsAreEmptyOnFailure() throws Exception {
        // An unknown album, a language missing from t1 and an unknown OTT id each give an empty
        // list rather than an error.
        assertTrue(list(new AlbumVideoRepository("none")).isEmpty());
        assertTrue(list(new TagVideoRepository("t1", "fr")).isEmpty());
        assertTrue(list(new OttVideoRepository("none")).isEmpty());
        // With no active network the list is empty. After the server stops, requests fail and
        // still give empty lists.
        network(OFFLINE);
        assertTrue(list(new CollectVideoRepository("c")).isEmpty());
        network(TYPE_WIFI);
        server.stop();
        assertTrue(list(new CollectVideoRepository("c")).isEmpty());
        assertTrue(list(new AlbumVideoRepository("a1")).isEmpty());
        // Restarted so that tearDown has a live server to stop.
        server = new VideoContentServer(DATA).start();
    }

    @Test
    public void job2_playAddressFollowsTheServersRetries() throws Exception {
        VideoOlRepository repo = new AlbumVideoRepository("a1");
        VideoOlItemBean item = item("11", "A");
        // A first call with no previous info returns the first address of 11 and reports that one
        // more try is allowed.
        VideoOlInfoBean first = info(repo, item, null);
        assertEquals("http://s1/11.mp4", first.getUrl());
        assertEquals(1, first.getCanRetry());
        // Passing the first info back moves to the second address; a call after the second returns
        // null because the address list is used up.
        VideoOlInfoBean second = info(repo, item, first);
        assertEquals("http://s2/11.mp4", second.getUrl());
        assertEquals(3, second.getRetryCount());
        assertNull(info(repo, item, second));
        // Item 12's only address is empty and item 99 has no entry, so both give null. Offline,
        // even item 11 gives null.
        assertNull(info(repo, item("12", "B"), null));
        assertNull(info(repo, item("99", "unknown"), null));
        network(OFFLINE);
        assertNull(info(repo, item, null));

        // The OTT repository plays the URL already set on the item and ignores last; an item with
        // no URL gives null.
        VideoOlItemBean ott = item("v1", "O");
        ott.setUrl("http://cdn/v1.mp4");
        assertEquals("http://cdn/v1.mp4", info(new OttVideoRepository("o1"), ott, first).getUrl());
        assertNull(info(new OttVideoRepository("o1"), item("v2", "P"), null));
    }

    /**
     * Calls loadVideoList for tag t in en, whose cache key the tests write as t_en, and keeps the
     * list, start index and start position the callback gets. out is read right after the call, so
     * the callback is expected to run before loadVideoList returns.
     */
    private Object[] load(List<VideoOlItemBean> serverList) {
        Object[] out = new Object[3];
        VideoOlRepository repo = new TagVideoRepository("t", "en");
        repo.loadVideoList(serverList, (list, index, progress) -> {
            out[0] = list;
            out[1] = index;
            out[2] = progress;
            return Unit.INSTANCE;
        });
        return out;
    }

    private static List<VideoOlItemBean> items(String... ids) {
        List<VideoOlItemBean> list = new ArrayList<>();
        for (String id : ids) {
            list.add(item(id, "n" + id));
        }
        return list;
    }

    /**
     * Joins the ids so that a whole list compares as one string; items a, b and c give abc.
     */
    private static String ids(Object list) {
        StringBuilder sb = new StringBuilder();
        for (Object bean : (List<?>) list) {
            sb.append(((VideoOlItemBean) bean).getId());
        }
        return sb.toString();
    }

    @Test
    public void job3_wifiResumesTheLastEpisodeWhenTheListIsUnchanged() {
        // The cache holds abc with position 5000 saved on b. An unchanged server list resumes b,
        // at index 1, from 5000.
        VideoOlCacheManager.getInstance().saveVideoList("t_en", items("a", "b", "c"));
        VideoOlCacheManager.getInstance().saveLastPosition("t_en", "b", 5000L);
        Object[] out = load(items("a", "b", "c"));
        assertEquals(Arrays.asList("abc", 1, 5000L), Arrays.asList(ids(out[0]), out[1], out[2]));

        // Adding d changes the list, so play restarts at index 0 and position 0, and the cache is
        // replaced by the four-item server list.
        out = load(items("a", "b", "c", "d"));
        assertEquals(Arrays.asList("abcd", 0, 0L), Arrays.asList(ids(out[0]), out[1], out[2]));
        assertEquals(4, VideoOlCacheManager.getInstance().getVideoList("t_en").size());
    }

    @Test
    public void wifiWithoutServerListShowsTheCacheAndKeepsIt() {
        // The cached item with a null name is not shown but stays in the cache, which still holds
        // three entries after a load with no server list.
        List<VideoOlItemBean> cached = items("a", "b");
        cached.add(item("x", null));
        VideoOlCacheManager.getInstance().saveVideoList("t_en", cached);
        Object[] out = load(null);
        assertEquals("ab", ids(out[0]));
        assertEquals(3, VideoOlCacheManager.getInstance().getVideoList("t_en").size());
    }

    @Test
    public void mobileDataStartsAtTheFirstDownloadedEpisode() throws Exception {
        // On mobile data with nothing downloaded the start is index 0. Once c and then b have
        // files, the start is b at index 1, the first downloaded item in list order, though c was
        // downloaded first.
        network(TYPE_MOBILE);
        List<VideoOlItemBean> server = items("a", "b", "c");
        assertEquals(0, load(server)[1]);
        download(server.get(2));
        download(server.get(1));
        Object[] out = load(server);
        assertEquals(Arrays.asList("abc", 1), Arrays.asList(ids(out[0]), out[1]));
    }

    @Test
    public void offlineKeepsOnlyDownloadedEpisodes() throws Exception {
        // Offline, only items with a downloaded file are kept, in list order. With no server list
        // the result is still bc.
        network(OFFLINE);
        List<VideoOlItemBean> server = items("a", "b", "c");
        assertEquals("", ids(load(server)[0]));
        download(server.get(1));
        assertEquals("b", ids(load(server)[0]));
        download(server.get(2));
        assertEquals("bc", ids(load(null)[0]));
    }
}
