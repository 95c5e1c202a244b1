// Stand-in for the SVGA player (com.opensource.svgaplayer), which cannot be had here.
// It reads a placeholder asset of its own format, JSON {"width": w, "height": h}, not real SVGA.
package com.opensource.svgaplayer;

import android.content.Context;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class SVGAParser {

    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }

    private final Context context;

    public SVGAParser(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Decodes the asset and answers at once: onComplete with its size, or onError. */
    public void decodeFromAssets(String name, ParseCompletion callback) {
        SVGAVideoEntity entity;
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            JSONObject json = new JSONObject(out.toString("UTF-8"));
            double width = json.getDouble("width");
            double height = json.getDouble("height");
            if (width <= 0 || height <= 0) {
                throw new IllegalArgumentException("empty size");
            }
            entity = new SVGAVideoEntity(width, height);
        } catch (Exception e) {
            callback.onError();
            return;
        }
        callback.onComplete(entity);
    }
}
