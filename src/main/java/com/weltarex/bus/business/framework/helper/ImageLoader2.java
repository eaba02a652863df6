/*
 * Loads network images into ImageView targets through one shared Picasso instance whose memory
 * cache is sized from the device's memory class. getInstance must run first: it fixes the
 * application context and creates the singleton, and every call also refreshes appVersion from
 * DownloadPathManager. The displayImage overloads funnel into the seven-argument version. For an
 * empty source it shows the placeholder. Otherwise it loads the URL with an optional placeholder
 * and, when both sizes are non-zero, resizes to them following the view's scale type.
 */
package com.weltarex.bus.business.framework.helper;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.weltarex.bus.business.framework.BaseApplication;
import com.weltarex.bus.business.framework.util.DownloadPathManager;

/**
 * @description 通过Picasso加载网络图片
 */
public class ImageLoader2 {

    /**
     * Static and built by the private constructor, which getInstance runs once; every displayImage
     * call uses it, and it stays null until getInstance has run.
     */
    private static Picasso picasso;

    /**
     * volatile, so the double-checked lock in getInstance publishes a fully constructed instance.
     */
    private static volatile ImageLoader2 instance;  // 单例
    /**
     * Set only once, from the first non-null context's application context or else
     * BaseApplication.appInstance; later calls never replace it.
     */
    private static BaseApplication appContext;

    /**
     * Refreshed from DownloadPathManager.getImagePath() on each getInstance call once appContext
     * is known.
     */
    public static String appVersion = "";

    public static ImageLoader2 getInstance(Context context) {
        // Runs before the null check, so appVersion is refreshed even when the singleton already
        // exists.
        initContext(context);
        // Double-checked locking: the unlocked check skips synchronization after creation, and the
        // locked check stops two threads from both constructing.
        if (instance == null) {  // 单例
            synchronized (ImageLoader2.class) {
                if (instance == null) {
                    instance = new ImageLoader2(appContext);
                }
            }
        }
        return instance;
    }

    private ImageLoader2(Context context) {
        // The builder takes the static appContext, so initContext must already have run; the
        // parameter only feeds the cache size calculation.
        picasso = new Picasso.Builder(appContext)
                .memoryCache(new LruCache(calculateMemoryCacheSize(context))) // 用于缓存图片
                .build();
    }

    /**
     * 计算内存缓存的大小
     *
     * @param context
     * @return 缓存字节数
     */
    public static int calculateMemoryCacheSize(Context context) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // 缓存大小 = memoryClass的10分之一(MB)，取不到ActivityManager时为4mb
        int cacheSizeMb = am != null ? am.getMemoryClass() / 10 : 4;
        // Converts megabytes to bytes after integer division; for example, memoryClass 192 gives
        // 19 MB, so 19 × 1,048,576 = 19,922,944 bytes.
        int size = 1024 * 1024 * cacheSizeMb;
        return size;
    }

    /****
     * 根据不同的初始化值获取appContext值
     *
     * @param context
     */
    private static void initContext(Context context) {
        // The cast requires the application context to be a BaseApplication, otherwise it throws
        // ClassCastException.
        if (appContext == null) {
            if (context != null) {
                appContext = (BaseApplication) context.getApplicationContext();
            } else {
                appContext = BaseApplication.appInstance;
            }
        }
        // When neither source yields a context, appVersion is left unchanged.
        if (appContext == null)
            return;
        appVersion = DownloadPathManager.getImagePath();
    }

    /**
     * 填充图片，默认图片用作占位图
     *
     * @param targetView   目标图片
     * @param imageSrc     网络图片url
     * @param defaultImage 占位图片，url为空时直接显示；-1表示不设置
     */
    public void displayImage(ImageView targetView, String imageSrc,
                             int defaultImage) {
        displayImage(targetView, imageSrc, defaultImage, false);
    }

    public void displayImage(final ImageView targetView, String imageSrc,
                             int defaultImage, boolean isRound) {
        displayImage(targetView, imageSrc, defaultImage, isRound, null);
    }

    /***
     * 显示图片--view的大小
     *
     * @param imageSrc
     * @param targetView      目标视图
     * @param defaultImage    默认图片
     * @param isRound(废弃)   是否是圆形图片
     * @param loadFinishedCb: 回调(未使用)
     */
    public void displayImage(final ImageView targetView, String imageSrc,
                             int defaultImage, boolean isRound, final LoadListener loadFinishedCb) {
        if (null == targetView) {
            return;
        }
        // Both are 0 before the view has been laid out, in which case the next overload skips
        // resizing.
        int width = targetView.getWidth();
        int height = targetView.getHeight();

        displayImage(targetView, imageSrc, defaultImage, width, height, isRound, loadFinishedCb);
    }

    /**
     * 显示图片
     *
     * @param targetView      目标视图
     * @param imageSrc        网络图片路径
     * @param defaultImage    默认图片
     * @param width           宽度
     * @param height          高度
     * @param isRound(废弃)   是否是圆形图片
     * @param loadFinishedCb: 回调(未使用)
     */
    public void displayImage(final ImageView targetView, String imageSrc,
                             int defaultImage, int width, int height, boolean isRound, final LoadListener loadFinishedCb) {
        if (targetView == null) {
            return;
        }
        // For a null or empty source no request is made; the placeholder is set directly unless it
        // is -1, and otherwise the view is left as it is.
        if (TextUtils.isEmpty(imageSrc)) {
            if (defaultImage != -1) {
                targetView.setImageDrawable(appContext.getResources()
                        .getDrawable(defaultImage));
            }
            return;
        }
        RequestCreator requester = picasso.load(imageSrc);
        if (defaultImage != -1) {
            requester.placeholder(defaultImage);
        }

        // All requests share this tag, so Picasso can pause or cancel them as a group.
        requester.tag("ImageManager2");
        // Resizing needs both dimensions; if either is 0 the image loads at its own size.
        if (width != 0 && height != 0) {
            requester.resize(width, height);
            // Only CENTER_CROP and CENTER_INSIDE map to a Picasso crop mode; other scale types get
            // a plain resize.
            ImageView.ScaleType scaleType = targetView.getScaleType();
            if (scaleType == ImageView.ScaleType.CENTER_CROP) {
                requester.centerCrop();
            } else if (scaleType == ImageView.ScaleType.CENTER_INSIDE) {
                requester.centerInside();
            }
            // Images already smaller than the target keep their size instead of being enlarged.
            requester.onlyScaleDown();
        }

        requester.into(targetView, new Callback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError() {
            }
        });
    }

    public interface LoadListener {
    }
}
