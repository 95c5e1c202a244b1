/*
 * Centered, cancelable dialog that inflates a mask-plus-content layout and exposes the content
 * container so callers can fill it. Tapping the mask closes it, and every dismissal reports
 * "close" to the game side under a fixed callback key.
 */
package com.jalnoren.plugin.parentcenterinsert.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnoren.plugin.parentcenterinsert.R;
import com.jalnoren.utils.ClickUtils;
import com.jalnoren.utils.GameCallbackManager;
import com.ralbetec.jalnoren.baseservice.template.BaseDialog;

public class AdMediaDialog extends BaseDialog {
    
    /** 游戏侧回调 */
    private static final String CALLBACK_KEY = "AD_MEDIA_DIALOG_CALLBACK";
    /** 根布局 */
    private ViewGroup rootView;
    /** 内容容器 */
    private ViewGroup dialogContent;

    public AdMediaDialog(Context context) {
        super(context, R.style.Common_Dialog);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Runs after the window is gone. A cancel by back key or outside touch also ends in
        // dismiss(), so the game hears "close" for those too.
        GameCallbackManager.gameCallback(CALLBACK_KEY, "close");
    }

    /**
     * Null until onCreate has run, so callers must add views only after the dialog is shown.
     */
    public ViewGroup getDialogContent() {
        return dialogContent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.dialog_ad_media, null);
        setContentView(rootView);
        getWindow().setGravity(Gravity.CENTER);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        dialogContent = rootView.findViewById(R.id.content_dialog);

        // 防止中间内容区域被点击
        dialogContent.setOnClickListener(view -> {});

        View maskView = rootView.findViewById(R.id.maskView);
        maskView.setOnClickListener(view -> {
            // A tap that ClickUtils judges to be a fast repeat is ignored.
            if (ClickUtils.isFastDoubleClick(view)) {
                return;
            }
            dismiss();
        });
    }

}
