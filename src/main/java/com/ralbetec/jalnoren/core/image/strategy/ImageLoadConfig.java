/*
 * Immutable load options made through Builder: build copies the two resource IDs, so changing the
 * Builder afterwards leaves built configs unchanged and one Builder can produce several configs.
 */
package com.ralbetec.jalnoren.core.image.strategy;

/** Options of one image load: the drawables shown while loading and on failure (0: none). */
public class ImageLoadConfig {

    private final int placeHolderResId;
    private final int errorResId;

    private ImageLoadConfig(Builder builder) {
        placeHolderResId = builder.placeHolderResId;
        errorResId = builder.errorResId;
    }

    public int getPlaceHolderResId() {
        return placeHolderResId;
    }

    public int getErrorResId() {
        return errorResId;
    }

    public static class Builder {
        private int placeHolderResId;
        /**
         * Both start at 0, the no-drawable value, when their setter is never called.
         */
        private int errorResId;

        public Builder setPlaceHolderResId(int resId) {
            placeHolderResId = resId;
            return this;
        }

        public Builder setErrorResId(int resId) {
            errorResId = resId;
            return this;
        }

        public ImageLoadConfig build() {
            return new ImageLoadConfig(this);
        }
    }
}
