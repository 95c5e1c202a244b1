/*
 * Loads images through Glide, turning an ImageLoadConfig into placeholder and error drawables and
 * passing the result to an optional ImageLoaderListener. The three-argument loadImage is the same
 * call with no listener. loadImageWithWH does not use Glide: it reads only a local file's header
 * to learn the image size without decoding any pixels.
 */
package com.jalnoren.managers

import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.ralbetec.jalnoren.core.image.listener.ImageLoaderListener
import com.ralbetec.jalnoren.core.image.strategy.ImageLoadConfig

/** The app's image loading, over Glide. */
object BBImageLoader {

    @JvmStatic
    fun loadImage(view: ImageView, url: String?, config: ImageLoadConfig) {
        loadImage(view, url, config, null)
    }

    @JvmStatic
    fun loadImage(view: ImageView, url: String?, config: ImageLoadConfig, listener: ImageLoaderListener?) {
        var request = Glide.with(view).load(url)
        // A resource id of 0 means unset, so no placeholder or error drawable is added for it.
        if (config.placeHolderResId != 0) {
            request = request.placeholder(config.placeHolderResId)
        }
        if (config.errorResId != 0) {
            request = request.error(config.errorResId)
        }
        if (listener != null) {
            request = request.listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                    listener.onError()
                    // Returning false here and in onResourceReady lets Glide still apply the error
                    // or loaded drawable to the view; the listener is only informed.
                    return false
                }

                override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                    listener.onSuccess()
                    return false
                }
            })
        }
        request.into(view)
    }

    /** Reads the pixel size of a local image file: onSize(width to height), or onFail. */
    @JvmStatic
    fun loadImageWithWH(path: String, onSize: (Pair<Int, Int>) -> Unit, onFail: () -> Unit) {
        val options = BitmapFactory.Options()
        // With inJustDecodeBounds set, decodeFile allocates no bitmap and only fills outWidth and
        // outHeight.
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, options)
        // A missing or unreadable file leaves the sizes non-positive and calls onFail. For
        // example, a 640 by 480 image calls onSize(640 to 480).
        if (options.outWidth > 0 && options.outHeight > 0) {
            onSize(Pair(options.outWidth, options.outHeight))
        } else {
            onFail()
        }
    }
}
