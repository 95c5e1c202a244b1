/*
 * Decides whether a purchase entry on the welcome screen is shown, and with which image. The
 * constructor stops early when the purchases plugin is absent, the "AdBase" module is missing or
 * the app is the hero package; in those cases `entryView` stays null and every method returns.
 * `updateEntryState` runs an ordered series of hide checks, then picks a local drawable from the
 * remove-ad and remove-all states. It then binds the click handler, records display events and
 * loads the configured image. A click either does nothing for subscribers or opens the purchase
 * flow after a network check.
 */
package com.jalnoren.plugin.magicview.purchases;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.jalnoren.analytics.AiolosAnalytics;
import com.jalnoren.app.App;
import com.jalnoren.base.ConstTag;
import com.jalnoren.bean.RemoveAdEntryConfigBean;
import com.jalnoren.helper.BBPayHelper;
import com.jalnoren.managers.BBImageLoader;
import com.jalnoren.plugin.magicview.R;
import com.jalnoren.plugins.pao.GooglePlayPurchasesPao;
import com.jalnoren.plugins.pao.RemoveAdsPao;
import com.jalnoren.utils.ClickUtils;
import com.jalnoren.utils.NetUtil;
import com.jalnoren.utils.ToastUtil;
import com.jalnoren.utils.UIUtil;
import com.ralbetec.jalnoren.base.BBHelper;
import com.ralbetec.jalnoren.base.ModuleManager;
import com.ralbetec.jalnoren.base.proxy.AnalysisManager;
import com.ralbetec.jalnoren.core.image.strategy.ImageLoadConfig;
import com.ralbetec.jalnoren.subscribe.base.bean.SubscribeSourceRouteBean;
import com.ralbetec.jalnoren.utils.BBAnimatorUtil;

public class PurchaseEntryManager {

    private ImageView entryView;

    private RemoveAdEntryConfigBean.WelcomeRight welcomeRight;

    private String enterTag = "google_purchase_enter_tag";

    /**
     * Limits `entryExposure` to one call per manager, while the network event in `reportExposure`
     * is recorded on every display.
     */
    private boolean exposureReported = false;

    public PurchaseEntryManager(ImageView imageView){
        if (GooglePlayPurchasesPao.INSTANCE.getPlugin() == null){
            return;
        }
        if(!ModuleManager.contain("AdBase")){
            return;
        }
        if (isHeroApp()){
            return;
        }
        welcomeRight = RemoveAdEntryConfigBean.Companion.create().getWelcomeRight();
        // A default `WelcomeRight` keeps later methods from seeing null config when none is
        // configured.
        if (welcomeRight == null){
            welcomeRight = new RemoveAdEntryConfigBean.WelcomeRight();
        }
        // Assigned only after every gate passes, so a non-null `entryView` means the entry may be
        // used.
        entryView = imageView;
        entryView.setOnTouchListener(new BBAnimatorUtil.OnScaleAndSoundTouchListener());
    }

    public void refresh() {
        updateEntryState();
    }


    private boolean isHeroApp() {
        return TextUtils.equals("com.ralbetec.jalnoren.hero", App.get().getPackageName());
    }

    /**
     * 隐藏入口
     */
    public void hideEntry() {
        if (entryView == null) {
            return;
        }
        // INVISIBLE keeps the view's layout space, unlike GONE.
        entryView.setVisibility(View.INVISIBLE);
    }


    /**
     * 修改样式，如果已购买某项功能则显示对应样式
     */
    public void updateEntryState() {
        if (entryView == null || welcomeRight == null) {
            return;
        }
        // The hide checks run in this order, and the first that matches returns before any
        // listener or event is set up.
        if (!welcomeRight.isShow()) {
            entryView.setVisibility(View.INVISIBLE);
            logEntry("后台配置不展示");
            return;
        }

        if (GooglePlayPurchasesPao.INSTANCE.isSubscribeVip()) {
            // 是订阅会员，不展示
            entryView.setVisibility(View.INVISIBLE);
            logEntry("是订阅会员，不展示");
            return;
        }
        if (BBPayHelper.isUnionVip() && !RemoveAdsPao.INSTANCE.hasRemoveAll()) {
            logEntry("用户购买了内购，并且只有全解锁");
            entryView.setVisibility(View.INVISIBLE);
            return;
        }
        // Show type 100 adds one more requirement, that `needShowAdView` is true; other show types
        // skip this check.
        if (welcomeRight.getShowType() == 100 && !RemoveAdsPao.INSTANCE.needShowAdView()) {
            entryView.setVisibility(View.INVISIBLE);
            return;
        }
        // Both products are configured. Example: `isUnlockAll` false and `isAllow` true gives the
        // unlock-all image, while all three checks false gives the plain purchase button.
        if (RemoveAdsPao.INSTANCE.hasRemoveAd() && RemoveAdsPao.INSTANCE.hasRemoveAll()) {
            if (!GooglePlayPurchasesPao.INSTANCE.isUnlockAll()
                    && !GooglePlayPurchasesPao.INSTANCE.isAllow()
                    && !BBPayHelper.isUnionVip()) {
                entryView.setImageResource(R.drawable.magic_view_purchase_btn);
            } else {
                if (GooglePlayPurchasesPao.INSTANCE.isUnlockAll()) {
                    entryView.setImageResource(R.drawable.magic_view_purchase_success);
                } else {
                    entryView.setImageResource(R.drawable.magic_view_purchase_unlock_all);
                }
            }
        } else if (RemoveAdsPao.INSTANCE.hasRemoveAd()) {
            if (GooglePlayPurchasesPao.INSTANCE.isAllow()) {
                entryView.setImageResource(R.drawable.magic_view_purchase_success);
            } else {
                entryView.setImageResource(R.drawable.magic_view_purchase_btn);
            }
        } else if (RemoveAdsPao.INSTANCE.hasRemoveAll()) {
            if (GooglePlayPurchasesPao.INSTANCE.isUnlockAll()) {
                entryView.setImageResource(R.drawable.magic_view_purchase_success);
            } else {
                entryView.setImageResource(R.drawable.magic_view_purchase_unlock_all);
            }
        } else {
            if (RemoveAdsPao.INSTANCE.welcomeNeedShow()) {
                logEntry("有商城或者有订阅，展示入口");
                entryView.setImageResource(R.drawable.magic_view_purchase_btn);
            } else {
                // 商城也没有，订阅也没有，不展示入口
                entryView.setVisibility(View.INVISIBLE);
                return;
            }
        }
        // A new listener replaces the previous one on each refresh that reaches this point.
        entryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastDoubleClick(v)) {
                    return;
                }
                AnalysisManager.recordEvent("JB32B5A23_5A28_B419_5EF7_D93BDB4B3567", "谷歌_" + BBHelper.getAppContext().getString(R.string.app_name));
                if (GooglePlayPurchasesPao.INSTANCE.isSubscribeVip()) {
                    logEntry("已经是订阅了 点击无效");
                } else {
                    showPurchaseAd();
                }
            }
        });
        // Recorded on every refresh that shows the entry, not once per instance.
        AnalysisManager.recordEvent("REE8DC24B_10B7_EFA6_6BD0_74D4ED2EF4C2", "谷歌_" + BBHelper.getAppContext().getString(R.string.app_name));
        entryView.setVisibility(View.VISIBLE);
        reportExposure();
        // Runs after the local drawable is set; when the configured URL is empty, that drawable is
        // kept.
        loadEntryImage();
    }

    /**
     * 图片加载
     */
    private void loadEntryImage() {
        if (entryView == null || welcomeRight == null) {
            return;
        }

        String iconUrl = welcomeRight.getEntryImage();
        if (TextUtils.isEmpty(iconUrl)){
            return;
        }

        // A load error falls back to the plain purchase button image.
        ImageLoadConfig.Builder builder = new ImageLoadConfig.Builder().setErrorResId(R.drawable.magic_view_purchase_btn);
        BBImageLoader.loadImage(entryView,iconUrl,builder.build());
    }

    /**
     * 上报曝光事件
     */
    private void reportExposure() {
        if (entryView == null) {
            return;
        }
        recordNetEvent("O3DBCA85E_C36A_299A_F39B_EF714006975E");
        if (!exposureReported) {
            RemoveAdsPao.INSTANCE.entryExposure(new SubscribeSourceRouteBean("首页", "首页去广告入口"));
            exposureReported = true;
        }
    }

    /**
     * 展示购买广告
     */
    private void showPurchaseAd() {
        if (welcomeRight == null) {
            return;
        }
        // Recorded before the network check, so offline clicks are still counted with the
        // no-network value.
        recordNetEvent("M8167218B_193B_E5EC_D8ED_B7BF60D07C9C");
        if (!NetUtil.isNetActive()) {
            ToastUtil.showToastLong(UIUtil.getString(R.string.setting_net));
            return;
        }
        // Uses the same route bean as the exposure report, together with the configured show type.
        RemoveAdsPao.INSTANCE.showWithConfig(welcomeRight.getShowType(),
                false,
                new SubscribeSourceRouteBean("首页", "首页去广告入口"));
    }


    private void logEntry(String text) {
        ConstTag.INSTANCE.log("remove_ad_entry_tag", text, "欢迎页入口");
    }

    /**
     * 上报网络信号
     *
     * @param event 事件id
     */
    private void recordNetEvent(String event) {
        // Each event carries one of two fixed labels, for network present or absent.
        String value = NetUtil.isNetActive() ? "有网络" : "无网络";
        AiolosAnalytics.get().recordEvent(event, value);
    }

}
