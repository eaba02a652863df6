/*
 * Holds how an image is shown, built once through Builder and read by the loader through
 * package-private final fields: resource ids for loading, an empty URI and a failure, two caching
 * flags and the bitmap format. ImageLoader passes the default options' bitmap format to Picasso.
 */
package com.ctrip.android.asyncimageloader.core;

import android.graphics.Bitmap;

/**
 * How images are shown: the images for loading, an empty URI and a failure, caching and the
 * bitmap format.
 */
public final class DisplayImageOptions {
    final int stubImage;
    final int imageForEmptyUri;
    final int imageOnFail;
    final boolean cacheInMemory;
    final boolean cacheOnDisc;
    final Bitmap.Config bitmapConfig;

    /**
     * Copies each builder value, so changing the builder after build leaves the built options as
     * they were.
     */
    private DisplayImageOptions(Builder builder) {
        stubImage = builder.stubImage;
        imageForEmptyUri = builder.imageForEmptyUri;
        imageOnFail = builder.imageOnFail;
        cacheInMemory = builder.cacheInMemory;
        cacheOnDisc = builder.cacheOnDisc;
        bitmapConfig = builder.bitmapConfig;
    }

    public static class Builder {
        private int stubImage;
        private int imageForEmptyUri;
        private int imageOnFail;
        private boolean cacheInMemory;
        private boolean cacheOnDisc;
        /**
         * ARGB_8888 unless set; the image ids stay 0 and both caching flags false until their
         * setters run.
         */
        private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;

        /**
         * Each setter returns the builder, so calls chain and the last call for a field wins.
         */
        public Builder showStubImage(int imageRes) {
            stubImage = imageRes;
            return this;
        }

        public Builder showImageForEmptyUri(int imageRes) {
            imageForEmptyUri = imageRes;
            return this;
        }

        public Builder showImageOnFail(int imageRes) {
            imageOnFail = imageRes;
            return this;
        }

        public Builder cacheInMemory(boolean cacheInMemory) {
            this.cacheInMemory = cacheInMemory;
            return this;
        }

        public Builder cacheOnDisc(boolean cacheOnDisc) {
            this.cacheOnDisc = cacheOnDisc;
            return this;
        }

        public Builder bitmapConfig(Bitmap.Config bitmapConfig) {
            this.bitmapConfig = bitmapConfig;
            return this;
        }

        public DisplayImageOptions build() {
            return new DisplayImageOptions(this);
        }
    }
}
