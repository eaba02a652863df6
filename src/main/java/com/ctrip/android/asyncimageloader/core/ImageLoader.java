/*
 * Keeps one loader per process and sets up Picasso's singleton once from a configuration; isInited
 * tells whether that has happened.
 */
package com.ctrip.android.asyncimageloader.core;

import com.ctrip.android.asyncimageloader.utils.L;
import com.squareup.picasso.Picasso;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The app's image loader. Loading is handed on to Picasso, which init sets up once from the
 * configuration: its memory cache, bitmap format, logging and threads of the given priority.
 */
public class ImageLoader {
    private static final ImageLoader instance = new ImageLoader();
    /**
     * Set only at the end of init, after Picasso's singleton is installed, so isInited turns true
     * once set-up has finished; volatile makes that visible to other threads.
     */
    private volatile ImageLoaderConfiguration configuration;

    public static ImageLoader getInstance() {
        return instance;
    }

    public boolean isInited() {
        return configuration != null;
    }

    public synchronized void init(final ImageLoaderConfiguration configuration) {
        if (isInited()) {
            return;
        }
        // Three worker threads, each named image-loader, with the priority taken from the passed
        // configuration (4 by default).
        ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "image-loader");
                thread.setPriority(configuration.threadPriority);
                return thread;
            }
        });
        Picasso.Builder builder = new Picasso.Builder(configuration.context).executor(executor)
                .defaultBitmapConfig(configuration.defaultDisplayImageOptions.bitmapConfig)
                .loggingEnabled(L.isEnabled());
        // Without a cache in the configuration, Picasso keeps its own default.
        if (configuration.memoryCache != null) {
            builder.memoryCache(configuration.memoryCache);
        }
        Picasso.setSingletonInstance(builder.build());
        this.configuration = configuration;
    }
}
