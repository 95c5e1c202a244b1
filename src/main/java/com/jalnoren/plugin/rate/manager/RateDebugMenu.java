/*
 * Registers a debug-system page whose buttons exercise the rating flow by hand. One button opens
 * the rating dialog through RatePao after a shown-before check and a network check. Another
 * triggers the store review request on the current activity, and the third posts a fixed test
 * feedback text to the server. Results are only written to the debug log.
 */
package com.jalnoren.plugin.rate.manager;

import com.jalnoren.bean.BaseRespBean;
import com.jalnoren.plugins.pao.RatePao;
import com.jalnoren.utils.NetUtil;
import com.ralbetec.jalnoren.base.BBHelper;
import com.ralbetec.jalnoren.base.proxy.LogUtil;
import com.ralbetec.jalnoren.bbnetwork.BBResponseObserver;
import com.ralbetec.jalnoren.ds.base.DebugSystemManager;
import com.ralbetec.jalnoren.ds.base.page.PageWidgetGroup;
import com.ralbetec.jalnoren.ds.base.widget.WidgetButton;

import retrofit2.Response;

public class RateDebugMenu {

    /**
     * Tag shared by every log line this menu writes.
     */
    private static final String logTag = "DebugManager";

    /**
     * 打印debug日志
     * @param content 日志内容
     */
    private static void logDebug(String content) {
        LogUtil.d(logTag, content);
    }

    /**
     * Adds a debug page with three buttons, and each rate button builds its own InAppRateManager
     * rather than sharing one.
     */
    public static void registerDebugPage() {
        // Page title and subtitle shown in the debug system; init() fills the page with its
        // buttons.
        DebugSystemManager.getInstance().addPage(new PageWidgetGroup("评价", "评价调试入口") {
            @Override
            public void init() {
                addWidget(new WidgetButton("打开弹窗") {
                    @Override
                    public void onClick() {
                        // Checked first: once the user has acted on the rating, nothing opens, and
                        // the network check only runs while rating is still allowed.
                        if (!RatePao.canShowRate()) {
                            logDebug("已经操作过了，不再展示");
                            return;
                        }
                        if (!NetUtil.isNetActive()) {
                            logDebug("无网络，不展示");
                            return;
                        }
                        RatePao.showRateDialog("debug");
                    }
                });

                addWidget(new WidgetButton("开启谷歌评论弹窗") {
                    @Override
                    public void onClick() {
                        InAppRateManager rateManager = new InAppRateManager();
                        // The callback runs when the review request finishes. The store may still
                        // have shown nothing, so its only action is a log line.
                        rateManager.requestReview(BBHelper.getCurActivity(), () -> {
                            logDebug("展示完成，但是有可能因为谷歌的原因没有展示");
                            return null;
                        });
                    }
                });

                addWidget(new WidgetButton("提交内部评论") {
                    @Override
                    public void onClick() {
                        InAppRateManager rateManager = new InAppRateManager();
                        // Each override calls super first and then logs, so any base handling in
                        // BBResponseObserver still runs. onFail logs the throwable, and onSuccess
                        // logs the HTTP status message of the retrofit Response.
                        rateManager.postFeedback("debug test", new BBResponseObserver<BaseRespBean<?>>() {
                            @Override
                            public void onCompleted() {
                                super.onCompleted();
                                RateDebugMenu.logDebug("提交内部评完成");
                            }

                            @Override
                            public void onFail(Response<BaseRespBean<?>> response, Throwable error) {
                                super.onFail(response, error);
                                RateDebugMenu.logDebug("提交内部评论失败 error is " + error);
                            }

                            @Override
                            public void onSuccess(Response<BaseRespBean<?>> data) {
                                super.onSuccess(data);
                                RateDebugMenu.logDebug("提交内部评论成功 response " + data.message());
                            }
                        });
                    }
                });
            }
        });
    }
}
