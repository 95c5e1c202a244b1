/*
 * Shows the home-screen subscription entry button. The constructor keeps the view only when
 * SubscribePao.plugin is non-null. showEntry makes the view visible, sends exposure events once
 * per instance, then loads its artwork: a remote image named in config, or the bundled SVGA
 * animation when none is configured or the download or decoding fails, with a static placeholder
 * shown first. Each artwork path scales the view to keep the content's aspect ratio at the view's
 * current height in AutoLayout units.
 */
package com.jalnoren.plugin.magicview.subscribe

import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View
import com.jalnoren.app.App
import com.jalnoren.bean.SubscribeEventType
import com.jalnoren.managers.BBImageLoader
import com.jalnoren.plugin.magicview.R
import com.jalnoren.plugins.pao.SubscribePao
import com.jalnoren.utils.BBCommonHelp
import com.jalnoren.utils.BBFileUtil
import com.jalnoren.utils.ClickUtils
import com.jalnoren.utils.SoundUtil
import com.jalnoren.utils.UIUtil
import com.jalnoren.widget.image.BBImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.ralbetec.jalnoren.base.proxy.AnalysisManager
import com.ralbetec.jalnoren.baseservice.impl.ConfigManager
import com.ralbetec.jalnoren.core.image.listener.ImageLoaderListener
import com.ralbetec.jalnoren.core.image.strategy.ImageLoadConfig
import com.ralbetec.jalnoren.subscribe.base.bean.SubscribeSourceRouteBean
import com.ralbetec.jalnoren.utils.BBAnimatorUtil
import com.superdo.magina.autolayout.AutoLayout

/**
 * 订阅入口
 */
class SubscribeEntryManager(view: BBImageView) {

    companion object {

        /**
         * Used by the image-load failure callbacks to fall back to the bundled animation.
         */
        fun loadEntryAnimation(view: BBImageView) {
            decodeEntryAnimation(view)
        }

        private fun decodeEntryAnimation(view: BBImageView) {
            val parser = SVGAParser(App.get())
            parser.decodeFromAssets("subscribe_entry.svga", object : SVGAParser.ParseCompletion {
                override fun onComplete(videoItem: SVGAVideoEntity) {
                    // Runs on the UI thread through post, after pending layout, so view.height is
                    // available for sizing.
                    view.post {
                        //设置动画尺寸
                        val originalWidth = videoItem.videoSize.width.toInt()
                        val originalHeight = videoItem.videoSize.height.toInt()
                        // Width keeps the animation's aspect ratio at the current height. For
                        // example, a height of 60 units and a 300x200 animation give a width of
                        // 300 × 60 / 200 = 90.
                        val scaleHeight = (view.height / AutoLayout.getUnitSize())
                        val scaleWidth = scaleHeight * originalWidth / originalHeight
                        BBCommonHelp.adapterViewForAutoLayout(view, scaleWidth, scaleHeight)

                        videoItem.antiAlias = true
                        view.setVideoItem(videoItem)
                        view.visibility = View.VISIBLE
                        view.startAnimation()
                    }
                }

                // On a parse failure no animation is set, so the view keeps its current image and
                // visibility.
                override fun onError() {
                }
            })
        }

        private fun onEntryClick(view: View) {
            // Taps inside the fast-double-click window are dropped before analytics or navigation.
            if (ClickUtils.isFastDoubleClick()) {
                return
            }
            AnalysisManager.aiolos().recordEvent(
                    "P23425039_D8C7_2AA5_DB60_241C11303B0D",
                    SubscribeEventType.CLICK.des
            )
            SubscribePao.toSubscribe(App.get().curAct, SubscribeSourceRouteBean("首页","首页订阅入口"), false)
        }

        private fun applyPlaceholderImage(enterBtn: BBImageView) {
            val placeholder: Drawable = UIUtil.getDrawable(R.drawable.magic_view_vip_static)
            val intrinsicWidth: Int = placeholder.intrinsicWidth
            val intrinsicHeight: Int = placeholder.intrinsicHeight
            // Same sizing as the animation, using the placeholder drawable's intrinsic width and
            // height.
            val scaleH = enterBtn.height / AutoLayout.getUnitSize()
            val scaleW = scaleH * intrinsicWidth / intrinsicHeight
            BBCommonHelp.adapterViewForAutoLayout(enterBtn, scaleW, scaleH)
            enterBtn.setImageDrawable(placeholder)
        }
    }

    private val TAG = "SubscribeEnterManager"

    private var mEntryBtn: BBImageView? = null
    //首次曝光打点标识
    private var isFirstEntryExposure = false

    /**
     * Without the plugin, mEntryBtn stays null, so every method returns early and the view gets no
     * listeners.
     */
    init {
        SubscribePao.plugin?.let {
            mEntryBtn = view
            view.setOnTouchListener(BBAnimatorUtil.OnScaleAndSoundTouchListener())
        }
    }

    private fun loadEntryImage() {

        val enterBtn = mEntryBtn ?: return

        // The config value may be null or empty. Either one selects the bundled animation.
        val entryImage = ConfigManager.getInstance().getConfig(
                "matrix_Overseas_Home_Vip_Entrance",
                "entryImage",
                null,
                String::class.java
        )

        //显示占位图
        enterBtn.post { applyPlaceholderImage(enterBtn) }

        if (TextUtils.isEmpty(entryImage)) {
            decodeEntryAnimation(enterBtn)
        } else {
            // The downloaded file is used only to read the image's size. The view then loads
            // entryImage itself through BBImageLoader, with the placeholder resource as its
            // placeholder.
            BBCommonHelp.downloadFile(
                    "bbad", entryImage, TAG, { cachePath ->
                if (BBFileUtil.checkFile(cachePath)) {
                    BBImageLoader.loadImageWithWH(cachePath, { pair ->
                        enterBtn.post {
                            val scaleH = enterBtn.height / AutoLayout.getUnitSize()
                            // pair holds the image's width and height. The width follows that
                            // ratio at the view's current height.
                            val scaleW = pair.first * scaleH / pair.second
                            BBCommonHelp.adapterViewForAutoLayout(enterBtn, scaleW, scaleH)
                            BBImageLoader.loadImage(
                                    enterBtn,
                                    entryImage,
                                    ImageLoadConfig.Builder()
                                        .setPlaceHolderResId(R.drawable.magic_view_vip_static)
                                        .build(),
                                    object : ImageLoaderListener {
                                        override fun onError() {
                                            //图片下载失败，解析动画
                                            loadEntryAnimation(enterBtn)
                                        }

                                        override fun onSuccess() {
                                        }
                                    }
                            )
                        }
                    }, {
                        //图片解析失败
                        loadEntryAnimation(enterBtn)
                    })
                } else {
                    loadEntryAnimation(enterBtn)
                }

            }
            )
        }


        // This runs on every showEntry call, and each call replaces the previous click listener.
        mEntryBtn?.setOnClickListener {
            onEntryClick(it)
        }
    }

    fun hideEntry() {
        // Returns early when the plugin was missing at construction.
        mEntryBtn ?: return
        SoundUtil.get().releaseEffect()
        mEntryBtn?.visibility = View.INVISIBLE
    }

    fun showEntry() {
        val enterBtn = mEntryBtn ?: return
        enterBtn.visibility = View.VISIBLE

        // Exposure is reported only on the first showEntry of this instance. The artwork is
        // reloaded on every call.
        if (!isFirstEntryExposure) {
            //首页曝光
            SubscribePao.sendEntryExposureEvent(SubscribeSourceRouteBean("首页","首页订阅入口"))
            AnalysisManager.aiolos().recordEvent(
                    "P23425039_D8C7_2AA5_DB60_241C11303B0D",
                    SubscribeEventType.EXPOSURE.des
            )
            isFirstEntryExposure = true
        }
        loadEntryImage()
    }

}
