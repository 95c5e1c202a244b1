/*
 * Pairs a place with one of its recommended apps and hands the screen a callback object that acts
 * on them. A click opens the app if it is installed; otherwise it asks the market for the store
 * page when the network is up. The click then reports its outcome with params unless the caller
 * filters it. next marks the app done in WMRCoreManager, so the next getData for the place leaves
 * it out, while show and cancel only log.
 */
package com.ralbetec.jalnoren.wmrecommend.core.bean;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.jalnoren.utils.NetUtil;
import com.ralbetec.jalnoren.base.BBHelper;
import com.ralbetec.jalnoren.wmrecommend.base.WMRLog;
import com.ralbetec.jalnoren.wmrecommend.core.interfaces.IClickActionCallback;
import com.ralbetec.jalnoren.wmrecommend.core.interfaces.IRecommendsAppCallback;
import com.ralbetec.jalnoren.wmrecommend.core.proxy.WMRCoreManager;

import java.util.HashMap;
import java.util.Map;

/** One recommendation of a place: the app and what a show, a click, next and cancel do. */
public class RecommendsData {

    private static final String TAG = "WMR_推荐";
    private final PlaceConfig placeConfig;
    private final RecommendsBean recommendsBean;
    /**
     * The anonymous class reads placeConfig and recommendsBean when its methods run, not when it
     * is built. So the field initializer running before the constructor assigns them does no harm.
     */
    private final IRecommendsAppCallback callback = new IRecommendsAppCallback() {
        @Override
        public void onShow(RecommendsBean bean) {
            WMRLog.i(TAG, "show " + bean.getPackageNameKey());
        }

        /** An installed app is opened (state 3); otherwise its market page is (state 1), online only: offline the click flow answers. */
        @Override
        public void onClick(RecommendsBean bean, IClickActionCallback actionCallback) {
            Context context = BBHelper.getAppContext();
            // Null when the package has no launchable activity, which picks the market branch.
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(bean.getPackageNameKey());
            int state;
            if (launch != null) {
                // NEW_TASK is needed because the start comes from the application context, not
                // from an activity.
                launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(launch);
                state = IClickActionCallback.STATE_APP_OPENED;
            } else {
                if (NetUtil.isNetActive()) {
                    openMarket(context, bean);
                }
                // The market state is reported even when offline and no page was opened.
                state = IClickActionCallback.STATE_MARKET_JUMP;
            }
            // The params hold the key and name of the bean passed in, whereas next and cancel use
            // this object's own bean.
            if (!actionCallback.filterCallback()) {
                Map<String, String> params = new HashMap<>();
                params.put("appKey", bean.getPackageNameKey());
                params.put("appName", bean.getAppName());
                actionCallback.actionState(state, params);
            }
        }

        /** Done with this app: later data of the place leaves it out. */
        @Override
        public void next() {
            WMRCoreManager.getInstance().markDone(placeConfig, recommendsBean.getPackageNameKey());
        }

        /** The click came to nothing: the app stays in the place's data. */
        @Override
        public void cancel() {
            WMRLog.i(TAG, "cancel " + recommendsBean.getPackageNameKey());
        }
    };

    public RecommendsData(PlaceConfig placeConfig, RecommendsBean recommendsBean) {
        this.placeConfig = placeConfig;
        this.recommendsBean = recommendsBean;
    }

    public RecommendsBean getRecommendsBean() {
        return recommendsBean;
    }

    public IRecommendsAppCallback getIRecommendsAppCallback() {
        return callback;
    }

    /** The app's store page in the market app, with the place's utm data as referrer; the web page if no market app. */
    private void openMarket(Context context, RecommendsBean bean) {
        // Example: utm {a: "x y", b: "1"} gives a=x%20y&b=1, joined in the map's iteration order.
        StringBuilder referrer = new StringBuilder();
        if (placeConfig.getUtmData() != null) {
            for (Map.Entry<String, String> utm : placeConfig.getUtmData().entrySet()) {
                referrer.append(referrer.length() > 0 ? "&" : "").append(utm.getKey()).append('=').append(Uri.encode(utm.getValue()));
            }
        }
        // appendQueryParameter encodes the whole referrer again, so = becomes %3D and %20 becomes
        // %2520 in the final URI.
        Uri market = Uri.parse("market://details").buildUpon()
                .appendQueryParameter("id", bean.getPackageNameKey())
                .appendQueryParameter("referrer", referrer.toString()).build();
        Intent intent = new Intent(Intent.ACTION_VIEW, market).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Restricting the intent to one market app raises ActivityNotFoundException if that app is
        // missing, which falls through to the web page.
        if (!TextUtils.isEmpty(bean.getCurJumpMarketPackageName())) {
            intent.setPackage(bean.getCurJumpMarketPackageName());
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Uri web = Uri.parse("https://play.google.com/store/apps/details").buildUpon()
                    .appendQueryParameter("id", bean.getPackageNameKey()).build();
            context.startActivity(new Intent(Intent.ACTION_VIEW, web).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
