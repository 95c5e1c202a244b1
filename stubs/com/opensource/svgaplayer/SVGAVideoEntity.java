// Stand-in for the SVGA player (com.opensource.svgaplayer), which cannot be had here:
// a decoded animation, of which the app reads only its size and sets anti-aliasing.
package com.opensource.svgaplayer;

public class SVGAVideoEntity {

    /** The animation's size in its own pixels. */
    public static class VideoSize {
        public final double width;
        public final double height;

        VideoSize(double width, double height) {
            this.width = width;
            this.height = height;
        }
    }

    public final VideoSize videoSize;
    public boolean antiAlias;

    SVGAVideoEntity(double width, double height) {
        this.videoSize = new VideoSize(width, height);
    }
}
