// Stand-in for the SVGA player (com.opensource.svgaplayer), which cannot be had here:
// an ImageView that holds the set animation and whether it runs; it draws no frames.
package com.opensource.svgaplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SVGAImageView extends ImageView {

    private SVGAVideoEntity videoItem;
    private boolean animating;

    public SVGAImageView(Context context) {
        super(context);
    }

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoItem(SVGAVideoEntity videoItem) {
        this.videoItem = videoItem;
    }

    /** Starts the set animation; without one nothing runs. */
    public void startAnimation() {
        animating = videoItem != null;
    }

    public boolean isAnimating() {
        return animating;
    }
}
