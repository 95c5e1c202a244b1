/*
 * Holds three helpers: one sorts product ids into subscriptions by their text, one sizes a view in
 * AutoLayout units, and one downloads a url into a cache folder. The download names its file by
 * the url's MD5, so the same url always maps to the same file. It writes through a temporary .part
 * file on the background worker and reports the path through a callback.
 */
package com.jalnoren.utils;

import android.view.View;
import android.view.ViewGroup;

import com.jalnoren.app.App;
import com.ralbetec.jalnoren.base.proxy.ThreadManager;
import com.ralbetec.jalnoren.utils.HandlerUtil;
import com.superdo.magina.autolayout.AutoLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class BBCommonHelp {

    /** A subscription product id: its id names it a subscription ("sub...") or a VIP plan. */
    public static boolean isSubScribeSku(String sku) {
        // A null id never counts as a subscription.
        if (sku == null) {
            return false;
        }
        // Locale.ROOT keeps the lowercasing independent of the device language. For example,
        // "VIP_Year" becomes "vip_year" and matches, while "coins_100" does not; any id with "sub"
        // anywhere in it also matches.
        String id = sku.toLowerCase(Locale.ROOT);
        return id.contains("sub") || id.contains("vip");
    }

    /** Sizes the view in AutoLayout units. */
    public static void adapterViewForAutoLayout(View view, float width, float height) {
        // Each size is multiplied by the unit and rounded to whole pixels. For example, a width of
        // 10 with a unit of 2.5 gives 25.
        float unit = AutoLayout.getUnitSize();
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // A view not yet attached to a parent may have no params, so plain ones are made here.
        if (params == null) {
            params = new ViewGroup.LayoutParams(0, 0);
        }
        params.width = Math.round(width * unit);
        params.height = Math.round(height * unit);
        view.setLayoutParams(params);
    }

    /**
     * Fetches the url once into the cache folder cacheDir (a file named by the url) and hands the
     * file's path to the callback on the main thread; "" when the download fails. A file already
     * fetched is handed over at once.
     */
    public static void downloadFile(String cacheDir, String url, String tag, Function1<String, Unit> callback) {
        File dir = new File(App.get().getCacheDir(), cacheDir);
        File file = new File(dir, md5(url));
        // A cached file with content is handed over synchronously on the calling thread, not
        // posted, so the callback may run before downloadFile returns.
        if (file.isFile() && file.length() > 0) {
            callback.invoke(file.getPath());
            return;
        }
        ThreadManager.run(() -> {
            String path = "";
            // The bytes go to a .part file and are renamed only when complete, so a half-written
            // download never passes the cache check above.
            File part = new File(dir, file.getName() + ".part");
            try {
                dir.mkdirs();
                try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                }
                if (part.renameTo(file)) {
                    path = file.getPath();
                }
            } catch (Exception e) {
                BBLogUtil.e(tag, "download failed: " + url + " " + e);
                // The partial file is removed, so the next call starts over, and the callback
                // still fires with "".
                part.delete();
            }
            String result = path;
            HandlerUtil.post(() -> callback.invoke(result));
        });
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // %032x pads with leading zeros, so every name is 32 characters long. For example, a
            // digest whose first byte is 0x0a starts with "0a", not "a". The signum of 1 keeps the
            // number positive.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            // Reached only if MD5 is unavailable; the name then becomes the hex of the string's
            // hashCode.
            return Integer.toHexString(text.hashCode());
        }
    }
}
