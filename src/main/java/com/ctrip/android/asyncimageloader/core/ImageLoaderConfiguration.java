/*
 * Holds the loader's set-up, gathered through Builder and read by ImageLoader.init: the
 * application context, thread priority, an optional memory cache and the default display options,
 * from which Picasso's bitmap format comes.
 */
package com.ctrip.android.asyncimageloader.core;

import android.content.Context;

import com.squareup.picasso.Cache;

/**
 * The image loader's set-up: its context, the priority of its threads, the memory cache and the
 * default display options.
 */
public final class ImageLoaderConfiguration {
    final Context context;
    final int threadPriority;
    final Cache memoryCache;
    final DisplayImageOptions defaultDisplayImageOptions;
    final boolean denyCacheImageMultipleSizesInMemory;

    /**
     * Copies the builder's values into final fields.
     */
    private ImageLoaderConfiguration(Builder builder) {
        context = builder.context;
        threadPriority = builder.threadPriority;
        memoryCache = builder.memoryCache;
        defaultDisplayImageOptions = builder.defaultDisplayImageOptions;
        denyCacheImageMultipleSizesInMemory = builder.denyCacheImageMultipleSizesInMemory;
    }

    public static class Builder {
        private final Context context;
        /**
         * Defaults to one below normal: Thread.NORM_PRIORITY 5 minus 1 gives 4.
         */
        private int threadPriority = Thread.NORM_PRIORITY - 1;
        /**
         * Null unless set, in which case ImageLoader leaves Picasso's own cache in place.
         */
        private Cache memoryCache;
        /**
         * Options built with every default: no image ids, no caching, ARGB_8888.
         */
        private DisplayImageOptions defaultDisplayImageOptions = new DisplayImageOptions.Builder().build();
        private boolean denyCacheImageMultipleSizesInMemory;

        public Builder(Context context) {
            // Keeps the application context rather than the one passed in; a null context throws
            // here.
            this.context = context.getApplicationContext();
        }

        public Builder threadPriority(int threadPriority) {
            this.threadPriority = threadPriority;
            return this;
        }

        public Builder memoryCache(Cache memoryCache) {
            this.memoryCache = memoryCache;
            return this;
        }

        public Builder defaultDisplayImageOptions(DisplayImageOptions options) {
            this.defaultDisplayImageOptions = options;
            return this;
        }

        public Builder denyCacheImageMultipleSizesInMemory() {
            this.denyCacheImageMultipleSizesInMemory = true;
            return this;
        }

        public ImageLoaderConfiguration build() {
            return new ImageLoaderConfiguration(this);
        }
    }
}
