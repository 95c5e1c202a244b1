/*
 * Shows a configurable push icon on the welcome screen once two conditions are both met: its
 * remote image has loaded and a caller has asked for it to be shown. The constructor hides the
 * view and reads the first configured icon entry. If that entry allows the icon, it starts a Glide
 * load whose success callback marks the image as loaded. `requestShow` and `hideIcon` set or clear
 * the show request, and `updateVisibility` combines the two flags, so the calls may arrive in
 * either order. A click records an event and then either starts verification or opens the
 * configured URL.
 */
package com.jalnoren.plugin.magicview.customicon;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.jalnoren.app.App;
import com.jalnoren.config.ConfigConstants;
import com.jalnoren.plugin.magicview.PluginMagicView;
import com.jalnoren.plugin.magicview.bean.ContactPushIconBean;
import com.jalnoren.plugins.pao.GooglePlayPurchasesPao;
import com.jalnoren.plugins.pao.VerifyPao;
import com.jalnoren.utils.ApkUtil;
import com.jalnoren.utils.ClickUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ralbetec.jalnoren.base.proxy.AnalysisManager;
import com.ralbetec.jalnoren.baseservice.impl.ConfigManager;
import com.ralbetec.jalnoren.utils.BBAnimatorUtil;

import java.util.List;

public class GoogleCustomIconManager {

    /**
     * Tracks the two conditions `updateVisibility` needs; both start false and only `hideIcon`
     * resets the request flag.
     */
    private static final String TAG = "GoogleCustomIconEnterManager";

    private ImageView iconView;

    private ContactPushIconBean pushIconBean;

    private boolean imageLoaded = false;
    private boolean showRequested = false;

    public GoogleCustomIconManager(ImageView iconView){

        try {
            // Returning here leaves `iconView` null, which makes `hideIcon` and `updateVisibility`
            // do nothing for this instance.
            if (GooglePlayPurchasesPao.INSTANCE.getPlugin() == null || iconView == null){
                return;
            }
            this.iconView = iconView;
            // Hidden until both flags are set, so a failed or pending load never shows an empty
            // icon.
            iconView.setVisibility(View.GONE);

            // Only the first entry of the configured list is used; an empty or null list leaves
            // `pushIconBean` null and the icon stays hidden.
            List<ContactPushIconBean> resultList = ConfigManager.getInstance().getAllConfig(ConfigConstants.WelcomeScene_Push_Icon, ContactPushIconBean.class);
            if (resultList != null && !resultList.isEmpty()) {
                pushIconBean = resultList.get(0);
            }

            if (pushIconBean == null || !pushIconBean.showIcon()) {
                return;
            }

            Glide.with(App.get().getCurAct()).load(pushIconBean.getIcon()).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object o, Target<Drawable> target, boolean b) {
                    iconView.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                    // Returning false lets Glide still put the drawable into the view; this call
                    // only records that the image is ready.
                    updateVisibility(false, true);
                    return false;
                }
            }).into(iconView);

            iconView.setOnTouchListener(new BBAnimatorUtil.OnScaleAndSoundTouchListener());
            iconView.setOnClickListener(view -> {
                if (ClickUtils.isFastDoubleClick()){
                    return;
                }
                AnalysisManager.aiolos().recordEvent("QA0AE8389_5867_8431_385A_5E4D95E88406",pushIconBean.getTitle(),pushIconBean.getUrl());
                // When verification is required, the URL is not opened here; `openIconUrl` is
                // public so it can be called once verification succeeds.
                if (pushIconBean != null && pushIconBean.showVerify()){
                    VerifyPao.showVerify(0, PluginMagicView.REQUEST_VERIFY_PUSH_ICON,"");
                }else {
                    openIconUrl();
                }
            });
        } catch (Exception e){
            // Any failure during setup is only printed, leaving the manager with whatever fields
            // were set so far.
            e.printStackTrace();
        }
    }

    public void openIconUrl(){
        if (pushIconBean != null && !TextUtils.isEmpty(pushIconBean.getUrl())){
            ApkUtil.openBrowser(pushIconBean.getUrl(),0);
        }
    }

    public void hideIcon() {
        showRequested = false;
        // Before the image loads the view is already GONE, so only a loaded icon needs hiding.
        if (iconView != null && imageLoaded) {
            iconView.setVisibility(View.GONE);
        }
    }

    public void requestShow() {
        updateVisibility(true, false);
    }

    /**
     * Shows the icon once it has both been requested and its image has loaded.
     */
    private void updateVisibility(boolean isRequested, boolean isImageLoaded) {
        // Example: `requestShow` before the load sets only `showRequested`, and the icon stays
        // hidden; when `onResourceReady` later sets `imageLoaded`, both flags hold and the icon
        // appears.
        if (iconView == null) return;

        if (isRequested) {
            showRequested = true;
        }
        if (isImageLoaded) {
            imageLoaded = true;
        }

        if (imageLoaded && showRequested) {
            // The display event is recorded only on a GONE to VISIBLE change, so repeated show
            // requests do not report it again.
            if (iconView.getVisibility() == View.GONE) {
                iconView.setVisibility(View.VISIBLE);
                AnalysisManager.aiolos().recordEvent("K4AB5732D_9E76_DB3B_0B83_C79CC970CA6A", pushIconBean.getTitle(), pushIconBean.getUrl());
            }
        }
    }
}
