/*
 * Static helpers shared by the video tests. network sets the active connection on the shadow
 * ConnectivityManager, restartCaches drops the cache singletons, item and download build beans and
 * their downloaded files, and await runs a Kotlin suspend function from Java. Tests call
 * restartCaches and network before any repository work, because the caches and the connection are
 * global state.
 */
package com.jalnoren.plugin.videool;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jalnoren.plugin.videool.bean.VideoOlItemBean;
import com.jalnoren.plugin.videool.manager.VideoCacheManager;
import com.jalnoren.plugin.videool.manager.VideoOlCacheManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

/** Shared steps of the video tests: network state, fresh caches, suspend calls. */
public class VideoTests {

    /**
     * Not a ConnectivityManager type; network turns it into having no active network.
     */
    public static final int OFFLINE = -1;

    /** ConnectivityManager.TYPE_WIFI, TYPE_MOBILE or OFFLINE. */
    public static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // OFFLINE clears the active network info; any other type becomes a connected network of
        // that type.
        shadowOf(cm).setActiveNetworkInfo(type == OFFLINE ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The cache singletons outlive a test's prefs: start each test as after a restart. */
    public static void restartCaches() throws Exception {
        // Nulls the static instance field through reflection, so each manager has to be built anew
        // on its next use.
        for (Class<?> c : new Class<?>[]{VideoOlCacheManager.class, VideoCacheManager.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    public static VideoOlItemBean item(String id, String name) {
        VideoOlItemBean bean = new VideoOlItemBean();
        bean.setId(id);
        bean.setName(name);
        return bean;
    }

    /** Makes the downloaded file of an online item. */
    public static void download(VideoOlItemBean bean) throws Exception {
        // The path comes from the cache manager, so the file lands where the manager later looks
        // for downloads. Parent folders are made first because createNewFile does not make them.
        File file = new File(VideoOlCacheManager.getInstance().getCachedFilePath(bean));
        file.getParentFile().mkdirs();
        file.createNewFile();
    }

    /** A suspend call, as Java sees it. */
    public interface Suspend {
        Object invoke(Continuation<Object> c);
    }

    @SuppressWarnings("unchecked")
    public static <T> T await(Suspend call) throws Exception {
        // runBlocking runs the suspend call on the calling thread until it completes. The
        // unchecked cast relies on the caller's T matching what the call returns.
        return (T) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> call.invoke((Continuation<Object>) c));
    }
}
