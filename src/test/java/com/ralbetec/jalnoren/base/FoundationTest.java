package com.ralbetec.jalnoren.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.jalnoren.adsdk.AdUnit;
import com.jalnoren.plugins.ad.AdManager;
import com.jalnoren.plugins.ad.WelcomeInsertActivity;
import com.ralbetec.jalnoren.baseservice.BBAppHelper;
import com.ralbetec.jalnoren.baseservice.impl.ConfigManager;
import com.ralbetec.jalnoren.baseservice.manager.StartProcessManager;
import com.ralbetec.jalnoren.baseservice.template.IStartProcess;
import com.ralbetec.jalnoren.bbnetwork.BBResponseObserver;
import com.ralbetec.jalnoren.photograph.MainActivity;
import com.ralbetec.jalnoren.utils.RxBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.HttpException;
import retrofit2.Response;
import rx.Observable;

@RunWith(RobolectricTestRunner.class)
public class FoundationTest {

    @Test
    public void rxBusDeliversByTagAndTypeUntilUnregistered() {
        RxBus bus = new RxBus();
        List<String> first = new ArrayList<>();
        List<String> second = new ArrayList<>();
        Observable<String> a = bus.register("chain", String.class);
        a.subscribe(first::add);
        bus.register("chain", String.class).subscribe(second::add);
        bus.register("other", String.class).subscribe(s -> first.add("other:" + s));

        bus.post("chain", "one");
        bus.post("chain", 2);          // not a String: filtered out
        bus.unregister("chain", a);
        bus.post("chain", "two");

        assertEquals(List.of("one"), first);
        assertEquals(List.of("one", "two"), second);
    }

    public static class Bean {
        String name;
        int count;
    }

    @Test
    public void configReadsFieldsBeansAndListsWithDefaults() {
        ConfigManager config = ConfigManager.getInstance();
        config.putConfig("k", "{\"switch\":true,\"image\":\"a.png\",\"name\":\"x\",\"count\":3}");
        config.putConfig("list", "[{\"name\":\"p\"},{\"name\":\"q\"}]");
        config.putConfig("broken", "{not json");

        assertTrue(config.getConfig("k", "switch", false));
        assertFalse(config.getConfig("k", "absent", false));
        assertTrue(config.getConfig("missing", "switch", true));
        assertFalse(config.getConfig("broken", "switch", false));
        assertEquals("a.png", config.getConfig("k", "image", null, String.class));
        assertNull(config.getConfig("missing", "image", null, String.class));

        Bean def = new Bean();
        Bean bean = config.getConfig("k", def, Bean.class);
        assertEquals("x", bean.name);
        assertEquals(3, bean.count);
        assertSame(def, config.getConfig("missing", def, Bean.class));

        assertEquals(2, config.getAllConfig("list", Bean.class).size());
        assertEquals("q", config.getAllConfig("list", Bean.class).get(1).name);
        assertEquals("x", config.getAllConfig("k", Bean.class).get(0).name);
        assertTrue(config.getAllConfig("missing", Bean.class).isEmpty());
    }

    private static IStartProcess step(String tag, int priority, boolean shows, List<String> ran) {
        return new IStartProcess() {
            public String getTag() { return tag; }
            public int getPriority() { return priority; }
            public boolean startProcess(Activity activity, Bundle state) {
                ran.add(tag);
                return shows;
            }
            public void stopProcess() { ran.add("stop " + tag); }
        };
    }

    @Test
    public void startProcessesRunByPriorityUntilOneShows() {
        StartProcessManager manager = new StartProcessManager();
        List<String> ran = new ArrayList<>();
        manager.addProcess(step("low", 1, true, ran));
        manager.addProcess(step("high", 9, false, ran));
        manager.addProcess(step("mid", 5, true, ran));

        assertEquals("mid", manager.startProcesses(null, null));
        assertEquals(List.of("high", "mid"), ran);
    }

    @Test
    public void appStartIsCountedOncePerLaunch() {
        assertEquals(1L, BBAppHelper.getAppStartInfo().getCurVersionAppStartCount());
    }

    private static class Recorder extends BBResponseObserver<String> {
        final List<String> calls = new ArrayList<>();

        @Override
        public void onSuccess(String body) {
            calls.add("body " + body);
        }

        @Override
        public void onFail(Response<String> response, Throwable e) {
            calls.add("fail " + (response == null ? "-" : response.code()) + " " + e.getClass().getSimpleName());
        }

        @Override
        public void onCompleted() {
            calls.add("done");
        }
    }

    @Test
    public void responseObserverRoutesSuccessAndFailures() {
        Recorder r = new Recorder();
        r.onNext(Response.success("ok"));
        r.onNext(Response.error(500, ResponseBody.create(MediaType.get("text/plain"), "x")));
        r.onNext(Response.success((String) null));
        r.onError(new java.io.IOException());
        r.onComplete();
        assertEquals(List.of("body ok", "fail 500 HttpException", "fail 200 HttpException",
                "fail - IOException", "done"), r.calls);
    }

    @Test
    public void welcomeInsertBreaksWithoutAdAndFinishesAfterShowing() {
        List<String> events = new ArrayList<>();
        Observable<String> bus = RxBus.get().register("StartWindowsLinksManger", String.class);
        bus.subscribe(events::add);
        Robolectric.setupActivity(MainActivity.class);

        AdManager.welComeInsert.showWelcomeInsertActivity();   // nothing loaded
        AdUnit.offer("welcome_insert", "ad");
        assertTrue(AdManager.welComeInsert.load());
        ActivityController<WelcomeInsertActivity> insert =
                Robolectric.buildActivity(WelcomeInsertActivity.class).setup();
        assertFalse(AdManager.welComeInsert.isAdWelcomeInsertLoaded());
        insert.pause().stop().destroy();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        RxBus.get().unregister("StartWindowsLinksManger", bus);

        assertEquals(List.of("break_welcome_insert_window", "finish_welcome_insert_window"), events);
    }
}
