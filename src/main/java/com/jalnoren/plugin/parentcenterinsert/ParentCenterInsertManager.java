/*
 * Manages the parent-center interstitial ad as a process-wide singleton that tracks two flags.
 * loadAd requests an ad through AdBasePao and sets adLoaded when it arrives; isLoaded reports that
 * flag unless AdBasePao says the slot cannot load. show opens an AdMediaDialog on the UI thread
 * and, once it is visible, hands the dialog content to AdBasePao to render the ad and sets
 * dialogShowing. Lifecycle and audio calls are forwarded only while dialogShowing is set. Any
 * click, close, failure or dismissal runs closeInsert, which resets both flags and tears the
 * dialog down.
 */
package com.jalnoren.plugin.parentcenterinsert;

import android.app.Activity;
import android.content.DialogInterface;

import com.jalnoren.app.App;
import com.jalnoren.bean.ADMediaBean;
import com.jalnoren.plugin.parentcenterinsert.dialog.AdMediaDialog;
import com.jalnoren.plugins.interfaces.IWeMediaCallback;
import com.jalnoren.plugins.pao.AdBasePao;
import com.jalnoren.utils.BBLogUtil;
import com.jalnoren.utils.NetUtil;
import com.ralbetec.jalnoren.utils.HandlerUtil;

import java.lang.ref.WeakReference;

/**
 * @Description: 家长中心-插屏广告
 */

public class ParentCenterInsertManager {

    private static volatile ParentCenterInsertManager ins;
    public static final String TAG = "ParentCenterInsert_TAG";

    private ParentCenterInsertManager() {
    }

    public static ParentCenterInsertManager getInstance() {
        if (ins == null) {
            synchronized (ParentCenterInsertManager.class) {
                if (ins == null) {
                    ins = new ParentCenterInsertManager();
                }
            }
        }
        return ins;
    }

    /**
     * Held weakly so the singleton does not keep the dialog, or the activity it was built with,
     * alive after it is gone.
     */
    private WeakReference<AdMediaDialog> dialogRef;
    private boolean adLoaded = false;
    private boolean dialogShowing = false;

    public void onResume(Activity activity) {
        if (activity == null) {
            return;
        }
        if (dialogShowing) {
            AdBasePao.Companion.parentCenterInsertOnResume(activity);
        }
    }

    private void closeInsert() {
        logInfo("主动调用closeParentCenterInsert");
        // The ad is closed and both flags are reset before the dialog checks, so these steps run
        // even when the dialog was already collected.
        AdBasePao.Companion.closeParentCenterInsert(App.get());
        dialogShowing = false;
        adLoaded = false;
        if (dialogRef == null) {
            return;
        }
        AdMediaDialog adDialog = dialogRef.get();
        if (adDialog == null) {
            return;
        }
        if (adDialog.isShowing()) {
            // Dismissing fires the dialog's dismiss listener, which calls closeInsert again.
            adDialog.dismiss();
        }
        dialogRef.clear();
        dialogRef = null;
    }

    /**
     * 关闭插屏广告
     */
    public void close() {
        closeInsert();
    }

    public void onPause(Activity activity) {
        if (activity == null) {
            return;
        }
        if (dialogShowing) {
            AdBasePao.Companion.parentCenterInsertOnPause(activity);
        }
    }

    /**
     * 释放音频
     */
    public void releaseAudio() {
        if (dialogShowing) {
            AdBasePao.Companion.parentCenterInsertReleaseAudio();
        }
    }

    public boolean isLoaded() {
        //不能加载插屏时，返回没有加载上
        if (!AdBasePao.Companion.isAdParentCenterInsertCanLoad()) {
            // The can-load gate overrides the flag, so an ad loaded earlier reports false once
            // loading is disallowed, and the flag stays cleared.
            adLoaded = false;
        }
        logInfo("isLoad，加载结果：" + adLoaded);
        return adLoaded;
    }

    public void loadAd() {
        logInfo("load");
        if (!NetUtil.isNetActive()) {
            logInfo("load，无网络");
            return;
        }
        //不能加载插屏时，放弃当前的加载
        if (!AdBasePao.Companion.isAdParentCenterInsertCanLoad()) {
            adLoaded = false;
            return;
        }
        //已经加载上了
        if (adLoaded) {
            logInfo("load, 已经加载过了");
            return;
        }
        adLoaded = false;
        AdBasePao.Companion.loadAdParentCenterInsert(new IWeMediaCallback() {
            @Override
            public void onRequest() {
                logInfo("onRequest");
            }

            @Override
            public void onLoad(ADMediaBean adMediaBean) {
                logInfo("onLoad，请求成功");
                adLoaded = true;
            }

            @Override
            public void onShow(ADMediaBean adBean) {
                logInfo("onShow");
            }

            @Override
            public void onClick(ADMediaBean adBean) {
                logInfo("onClick");
                // A click ends the insert the same way a close does, resetting both flags.
                closeInsert();
            }

            @Override
            public void onClose(ADMediaBean adMediaBean) {
                logInfo("onClose");
                closeInsert();
            }

            @Override
            public void onFail(String msg) {
                logInfo("onFail, msg: " + msg);
                adLoaded = false;
                closeInsert();
            }
        });
    }

    private void logInfo(String msg) {
        BBLogUtil.d(TAG, msg);
    }

    /**
     * 展示插屏广告
     */
    public boolean show(Activity activity) {
        logInfo("show");
        // Such calls return false and leave adLoaded as it was.
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            logInfo("show，activity已销毁，不展示家长中心-插屏");
            return false;
        }
        // The dialog is built and shown in a UI-thread task that may run after this method returns
        // true; show does not check adLoaded itself.
        HandlerUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdMediaDialog adDialog = new AdMediaDialog(activity);
                dialogRef = new WeakReference<>(adDialog);
                adDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        logInfo("BBAdDialog.onDismiss");
                        closeInsert();
                        dialogShowing = false;
                    }
                });
                adDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        logInfo("BBAdDialog.onShow");
                        // The ad is rendered into the dialog content only once the dialog is on
                        // screen. From here, dialogShowing lets onResume, onPause and releaseAudio
                        // reach AdBasePao.
                        AdBasePao.Companion.showAdParentCenterInsert(adDialog.getDialogContent());
                        dialogShowing = true;
                    }
                });
                adDialog.show();
                logInfo("show，展示成功");
            }
        });
        // Cleared at once so the same loaded ad is not reported again; a new loadAd is needed
        // before the next show.
        adLoaded = false;
        return true;
    }



}
