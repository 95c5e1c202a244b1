/*
 * Holds each place's parsed app list in memory and answers data requests from it on the caller's
 * thread. loadResourceInfoFromAssets must run for a place before getData, or getData fails.
 * markDone records place-and-package pairs that getData then filters out. Both collections live
 * only for the process and are guarded by this object's lock.
 */
package com.ralbetec.jalnoren.wmrecommend.core.proxy;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralbetec.jalnoren.base.BBHelper;
import com.ralbetec.jalnoren.wmrecommend.base.WMRLog;
import com.ralbetec.jalnoren.wmrecommend.core.bean.PlaceConfig;
import com.ralbetec.jalnoren.wmrecommend.core.bean.RecommendsBean;
import com.ralbetec.jalnoren.wmrecommend.core.bean.RecommendsData;
import com.ralbetec.jalnoren.wmrecommend.core.interfaces.IGetDataCallback;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The recommendation core. There is no recommend server in the app, so a place's data is its
 * default data from the app's assets (a JSON array of apps), less the apps already moved on from.
 */
public class WMRCoreManager {

    private static final String TAG = "WMR_默认数据";
    private static final WMRCoreManager instance = new WMRCoreManager();
    /**
     * Keyed by placeId; a later load replaces the list, while done marks stay.
     */
    private final Map<Integer, List<RecommendsBean>> placeData = new HashMap<>();
    /**
     * Entries are placeId/package, so place 5 and com.a.b give 5/com.a.b. An app done in one place
     * can still be shown in another.
     */
    private final Set<String> done = new HashSet<>();

    public static WMRCoreManager getInstance() {
        return instance;
    }

    public void loadResourceInfoFromAssets(PlaceConfig placeConfig) {
        // Try-with-resources closes the reader, and parsing runs on the caller's thread before the
        // lock is taken.
        try (Reader reader = new InputStreamReader(BBHelper.getAppContext().getAssets()
                .open(placeConfig.getDefaultDataPath()), StandardCharsets.UTF_8)) {
            List<RecommendsBean> beans = new Gson().fromJson(reader, new TypeToken<List<RecommendsBean>>() {
            }.getType());
            synchronized (this) {
                placeData.put(placeConfig.placeId, beans);
            }
        } catch (Exception e) {
            // Any failure, such as a missing asset or bad JSON, is only logged, and the place
            // keeps whatever list it had.
            WMRLog.i(TAG, "load " + placeConfig.getDefaultDataPath() + " failed: " + e);
        }
    }

    /** Answers at once: fail when the place's data was not loaded, else success with its apps. */
    public void getData(PlaceConfig placeConfig, IGetDataCallback callback) {
        List<RecommendsData> list = new ArrayList<>();
        synchronized (this) {
            List<RecommendsBean> beans = placeData.get(placeConfig.placeId);
            if (beans == null) {
                list = null;
            } else {
                for (RecommendsBean bean : beans) {
                    if (!done.contains(placeConfig.placeId + "/" + bean.getPackageNameKey())) {
                        list.add(new RecommendsData(placeConfig, bean));
                    }
                }
            }
        }
        // The callback runs after the lock is released, so it can call markDone or a load without
        // other threads waiting on it.
        if (list == null) {
            callback.fail(-1, "no data for place " + placeConfig.placeId);
        } else {
            callback.success(list);
        }
    }

    public synchronized void markDone(PlaceConfig placeConfig, String packageName) {
        done.add(placeConfig.placeId + "/" + packageName);
    }
}
