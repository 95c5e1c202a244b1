/*
 * Drives one recommendation placement. loadData fetches recommendations for placeConfig through
 * WMRCoreManager, keeps them in recommendsList and gives the caller simplified WeMediaData.
 * showAllRecommends reports every one as shown, and clickByPackage forwards a click and remembers
 * it as currentRecommend. Click outcomes and handleMediaResult then move that recommendation to
 * next or cancel it. A subclass must set placeConfig before any call that reads it.
 */
package com.jalnoren.plugin.googlead.logic.bo;

import android.content.Intent;
import android.text.TextUtils;

import com.jalnoren.activity.CommonUnNetworkActivity;
import com.jalnoren.app.App;
import com.jalnoren.bean.WeMediaData;
import com.jalnoren.interfaces.IWeMediaGetDataCallback;
import com.jalnoren.plugin.googlead.R;
import com.jalnoren.plugins.pao.MarketTipsPao;
import com.jalnoren.utils.MediaPlayerUtil;
import com.jalnoren.utils.NetUtil;
import com.jalnoren.utils.ToastUtil;
import com.ralbetec.jalnoren.base.proxy.LogUtil;
import com.ralbetec.jalnoren.base.proxy.ThreadManager;
import com.ralbetec.jalnoren.utils.LanguageUtil;
import com.ralbetec.jalnoren.wmrecommend.base.WMRLog;
import com.ralbetec.jalnoren.wmrecommend.base.utils.WMRCollectionUtil;
import com.ralbetec.jalnoren.wmrecommend.core.bean.PlaceConfig;
import com.ralbetec.jalnoren.wmrecommend.core.bean.RecommendsData;
import com.ralbetec.jalnoren.wmrecommend.core.interfaces.IClickActionCallback;
import com.ralbetec.jalnoren.wmrecommend.core.interfaces.IGetDataCallback;
import com.ralbetec.jalnoren.wmrecommend.core.proxy.WMRCoreManager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class RecommendManager {

    /**
     * Package-private so subclass constructors can fill it; while it is null, getPageCode,
     * loadResourceInfo and loadData throw.
     */
    PlaceConfig placeConfig;
    /**
     * The last clicked recommendation and the target of next and cancel; until the first click it
     * is null, so goNextRecommend and cancelRecommend do nothing.
     */
    private RecommendsData currentRecommend;
    /**
     * IDs of the offline prompt sound, kept so a replay can stop the earlier one first; it is
     * touched from the ThreadManager task.
     */
    private final List<Integer> soundIds = new LinkedList<>();

    /**
     * Replaced as a whole on each successful non-empty load, never merged.
     */
    public List<RecommendsData> recommendsList = new ArrayList<>();

    private String getPageCode() {
        return placeConfig.getPageCodeStr();
    }

    public void loadResourceInfo() {
        WMRCoreManager.getInstance().loadResourceInfoFromAssets(placeConfig);
    }

    public void showAllRecommends() {
        if (WMRCollectionUtil.isEmpty(recommendsList)) {
            return;
        }
        for (RecommendsData recommend : recommendsList) {
            //显示
            recommend.getIRecommendsAppCallback().onShow(recommend.getRecommendsBean());
        }
    }

    protected void goNextRecommend() {
        if (currentRecommend != null) {
            currentRecommend.getIRecommendsAppCallback().next();
        }
    }

    /**
     * Tries currentRecommend first and skips the scan when its key matches; otherwise only the
     * first entry with that key is clicked. An unknown package does nothing, and TextUtils.equals
     * counts two nulls as equal.
     */
    public void clickByPackage(String packageName) {
        if (WMRCollectionUtil.isEmpty(recommendsList)) {
            return;
        }
        // currentRecommend may come from an earlier list if a reload replaced recommendsList after
        // the click.
        if (currentRecommend != null && TextUtils.equals(packageName, currentRecommend.getRecommendsBean().getPackageNameKey())) {
            clickRecommend(currentRecommend);
        } else {
            for (RecommendsData recommendItem : recommendsList) {
                if (TextUtils.equals(packageName, recommendItem.getRecommendsBean().getPackageNameKey())) {
                    clickRecommend(recommendItem);
                    break;
                }
            }
        }
    }

    /**
     * Makes the recommendation current before forwarding the click, so later outcome callbacks act
     * on it. Only the market-jump and app-opened states are handled; other states are ignored.
     */
    private void clickRecommend(RecommendsData recommend) {
        if (recommend != null) {
            currentRecommend = recommend;
            currentRecommend.getIRecommendsAppCallback().onClick(currentRecommend.getRecommendsBean(), new IClickActionCallback() {
                @Override
                public boolean filterCallback() {
                    return false;
                }

                @Override
                public void actionState(int state, Map<String, String> params) {
                    switch (state) {
                        case STATE_MARKET_JUMP:
                            LogUtil.e(getPageCode(), "跳转市场");
                            handleMarketJump(params);
                            break;
                        case STATE_APP_OPENED:
                            LogUtil.e(getPageCode(), "打开app");
                            goNextRecommend();
                            break;
                    }
                }
            });
        }
    }

    /**
     * Offline, Chinese-language users get a toast and a spoken prompt, while others get
     * CommonUnNetworkActivity over the current activity; in both cases the recommendation is then
     * cancelled. Online, the market tips bubble is shown for the appKey when allowed, otherwise it
     * moves to the next recommendation. When online, params must be non-null.
     */
    private void handleMarketJump(Map<String, String> params) {
        if (!NetUtil.isNetActive()) {
            if (TextUtils.equals("zh", LanguageUtil.getLanguage())) {
                ToastUtil.showToastShort(App.get().getString(R.string.setting_net));
                ThreadManager.run(new Runnable() {
                    public void run() {
                        try {
                            // Stops any earlier prompt before playing so sounds don't overlap;
                            // after the clear, the list holds just the newest ID.
                            for (Integer integer : soundIds) {
                                MediaPlayerUtil.getInstance().stopSound(integer);
                            }
                            soundIds.clear();
                            int soundId = MediaPlayerUtil.getInstance().playSound("sound/nowifi_we_re.mp3", false);
                            soundIds.add(soundId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                try {
                    Intent intent = new Intent();
                    intent.setClass(App.get().getCurAct(), CommonUnNetworkActivity.class);
                    App.get().getCurAct().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            cancelRecommend();
        } else {
            if (MarketTipsPao.canShow(params.get("appKey"))) {
                MarketTipsPao.show(params.get("appKey"), params.get("appName"), String.valueOf(placeConfig.placeId), "A005");
            } else {
                goNextRecommend();
            }
        }
    }

    /**
     * The caller's callback is never told about a failure, empty data or its own absence; these
     * cases only log, and recommendsList keeps its old contents. The tag is joined to an empty
     * string, so a null tag becomes "null".
     */
    public void loadData(IWeMediaGetDataCallback callback) {
        WMRCoreManager.getInstance().getData(placeConfig, new IGetDataCallback() {
            @Override
            public void fail(int code, String msg) {
                WMRLog.i("WMR_在线数据", "fail");
                WMRLog.i("WMR_在线数据", "code:" + code);
                WMRLog.i("WMR_在线数据", "msg:" + msg);
            }

            @Override
            public void success(List<RecommendsData> allRecommendsList) {
                try {
                    if (WMRCollectionUtil.isEmpty(allRecommendsList)) {
                        WMRLog.i(getPageCode(), "无数据");
                        return;
                    }
                    if (callback == null) {
                        WMRLog.i(getPageCode(), "IWeMediaGetDataCallback == null");
                        return;
                    }
                    // Stored before conversion, so showAllRecommends and clickByPackage see the
                    // new list even if building the media list later throws.
                    recommendsList = allRecommendsList;
                    List<WeMediaData> mediaDataList = new ArrayList<>();
                    for (RecommendsData recommend : allRecommendsList) {
                        WeMediaData mediaData = new WeMediaData();
                        mediaData.setAppKey(recommend.getRecommendsBean().getPackageNameKey());
                        mediaData.setLocalImagePath(recommend.getRecommendsBean().getLocalImagePath());
                        mediaData.setJumpMarketPackageName(recommend.getRecommendsBean().getCurJumpMarketPackageName());
                        mediaData.setTag("" + recommend.getRecommendsBean().getTag());
                        mediaDataList.add(mediaData);
                    }
                    callback.success(mediaDataList);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    private void cancelRecommend() {
        if (currentRecommend != null) {
            currentRecommend.getIRecommendsAppCallback().cancel();
        }
    }

    /**
     * A cancelled media result cancels the current recommendation, and any other result advances
     * it.
     */
    public void handleMediaResult(WeMediaData weMediaData) {
        if (weMediaData.isCancel()) {
            cancelRecommend();
        } else {
            goNextRecommend();
        }
    }

}
