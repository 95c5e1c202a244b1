/*
 * Runs the app's startup chain of screens one step at a time: an update check, then a welcome
 * interstitial, then a rate dialog, and finally a return to the home page. Each step either shows
 * its screen or, when it cannot, posts its finished string under BUS_KEY. The single bus
 * subscriber maps each finished string to the next step. A WELCOME_INSERT_BREAK event skips the
 * rate dialog and goes home directly. The owner must call unregisterEventBus when done, or the
 * subscription stays on the shared bus.
 */
package com.jalnoren.plugin.magicview.startwindowslinks;

import com.google.android.gms.tasks.Task;
import com.jalnoren.managers.GameBusinessConfigManager;
import com.jalnoren.plugin.magicview.PluginMagicView;
import com.jalnoren.plugins.ad.AdManager;
import com.jalnoren.plugins.pao.JalnorenUpdatePao;
import com.jalnoren.plugins.pao.RatePao;
import com.jalnoren.utils.BBLogUtil;
import com.ralbetec.jalnoren.utils.HandlerUtil;
import com.ralbetec.jalnoren.utils.RxBus;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Description：App启动的逻辑流程
 */
public class StartWindowsLinksManager {

    //版本更新页面
    public static final String UPDATE_WINDOW_FINISHED = "finish_update_window";
    //欢迎页面插屏
    public static final String WELCOME_INSERT_FINISHED = "finish_welcome_insert_window";
    //评分页面
    public static final String RATE_WINDOW_FINISHED = "finish_rate_window";
    /**
     * 欢迎页面-插屏页面中断
     */
    public static final String WELCOME_INSERT_BREAK = "break_welcome_insert_window";
    private static final String LOG_TAG = "StartWindowsLinksManger";
    /**
     * Every step posts under this key and registerEventBus listens on it, so screens outside this
     * class must use the same key to advance the chain.
     */
    public static final String BUS_KEY = "StartWindowsLinksManger";
    private PluginMagicView magicView;
    private Observable<String> eventObservable;


    /**
     * Registers on the bus before starting the flow, so a finish event posted by the first step
     * already has a subscriber. The flow starts once Play has answered the update-info request
     * (AppUpdateHelper.init), at once when none was asked.
     */
    public StartWindowsLinksManager(PluginMagicView pluginMagicView, Task<?> updateInfo) {
        this.magicView = pluginMagicView;
        //注册Bus监听
        registerEventBus();
        //开始跳转页面的流程
        if (updateInfo == null) {
            startUpdateWindow();
        } else {
            // Play Services calls the complete listener on success and on failure alike, so a
            // failed update-info request still starts the flow.
            updateInfo.addOnCompleteListener(task -> startUpdateWindow());
        }
    }


    /**
     * 欢迎页插屏广告
     */
    private void startWelcomeInsertWindow() {
        BBLogUtil.e(LOG_TAG, "startWelcomeInsertWindow");
        //游戏层是否通知展示欢迎页插屏
        if (!GameBusinessConfigManager.INSTANCE.isSupportShowWelcomeInsert()) {
            BBLogUtil.e(LOG_TAG, "游戏层通知不展示欢迎页插屏");
            // The chain advances by posting the finished event rather than calling showRateDialog
            // directly, so every transition goes through the subscriber on the main thread.
            RxBus.get().post(BUS_KEY, WELCOME_INSERT_FINISHED);
            return;
        }
        //插屏未加载完成时直接跳过
        if (!AdManager.welComeInsert.isAdWelcomeInsertLoaded()) {
            BBLogUtil.e(LOG_TAG, "欢迎页插屏广告未加载完成");
            RxBus.get().post(BUS_KEY, WELCOME_INSERT_FINISHED);
            return;
        }
        BBLogUtil.e(LOG_TAG, "startWelcomeInsertWindow:load");
        // No event is posted here; the chain resumes only when WELCOME_INSERT_FINISHED or
        // WELCOME_INSERT_BREAK arrives on the bus.
        AdManager.welComeInsert.showWelcomeInsertActivity();
    }

    /**
     * 展示评分弹窗，不能展示时直接进入下一步
     */
    private void showRateDialog() {
        if (RatePao.canShowRateDialogInWindowLinks()) {
            RatePao.showRateDialogInWindowLinks("主页");
        } else {
            RxBus.get().post(BUS_KEY, RATE_WINDOW_FINISHED);
        }
    }


    /**
     * 版本更新页面
     */
    public void startUpdateWindow() {
        BBLogUtil.e(LOG_TAG, "startUpdateWindow");
        //没有版本更新时进入欢迎页插屏
        if (!JalnorenUpdatePao.INSTANCE.isUpdate()) {
            startWelcomeInsertWindow();
        }
    }

    private void goBackToHomePage() {
        //记录时间
        PluginMagicView.initMagicViewTime = System.currentTimeMillis();
        magicView.goBackToHomePage();
    }

    private void registerEventBus() {
        eventObservable = RxBus.get().register(BUS_KEY, String.class);
        // Events are delivered on the main thread and dropped under backpressure; errors are only
        // logged.
        eventObservable.observeOn(AndroidSchedulers.mainThread())
                .onBackpressureDrop()
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        BBLogUtil.e(throwable.getMessage());
                    }
                })
                .subscribe(new WindowEventCallback());
    }


    public void unregisterEventBus() {
        if (eventObservable != null) {
            RxBus.get().unregister(BUS_KEY, eventObservable);
        }
    }


    private class WindowEventCallback implements Action1<String> {
        @Override
        public void call(final String event) {
            // Each event is posted again through HandlerUtil, so the step runs in its own message
            // rather than inside the bus delivery; strings that match no branch are ignored.
            HandlerUtil.post(new Runnable() {
                @Override
                public void run() {
                    BBLogUtil.e("startBabyInfoWindow:" + event);
                    if (UPDATE_WINDOW_FINISHED.equals(event)) {
                        startWelcomeInsertWindow();
                    } else if (WELCOME_INSERT_FINISHED.equals(event)) {
                        showRateDialog();
                    } else if (RATE_WINDOW_FINISHED.equals(event)) {
                        goBackToHomePage();
                    } else if (WELCOME_INSERT_BREAK.equals(event)) {//插屏页面中断，直接回到首页
                        goBackToHomePage();
                    }

                }
            });
        }
    }

}
