/*
 * Builds and keeps the app's list of writable download directories and the chosen current one.
 * init stores the application Context, scans storage once into two static lists (download paths
 * and their storage roots), then restores the choice saved through SpUtil. A saved choice that
 * lacks the package name is cleared, and the first scanned path is used and saved instead.
 * setDownloadPath updates the current path and writes it back under the same key. init must run
 * before setDownloadPath or getImagePath, since both use the Context that init stores.
 */
package com.weltarex.bus.business.framework.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.text.TextUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * 管理APP本地缓存，下载目录，APP内置存储目录、扩展存储目录
 */
public class DownloadPathManager {

    private static Context appContext;
    /**
     * Candidate download directories in scan order; index 0 is the default choice and the base
     * that getImagePath derives its result from.
     */
    private static ArrayList<String> downloadPaths = new ArrayList<>();
    /**
     * Storage roots already claimed, so that a second directory on the same root is skipped during
     * the scan.
     */
    private static ArrayList<String> storageRoots = new ArrayList<>();

    private static String currentPath;

    /**
     * 下载文件目录的SharedPreference key
     */
    private static String locationKey = "download_location";

    /*根据Context 初始化*/
    public static synchronized void init(Context context) {
        appContext = context.getApplicationContext();

        scanStoragePaths(context); // 扫描磁盘空间
        String location = SpUtil.getInstance(appContext).getString(locationKey); //上次记录下载地址

        //上次记录地址不含当前包名时视为无效，需重新生成地址
        if (!TextUtils.isEmpty(location) && !location.contains(context.getPackageName())) {
            location = null;
            SpUtil.getInstance(appContext).putString2(locationKey, "");
        }


        // If nothing usable was saved, the first scanned path becomes current and is persisted;
        // otherwise the saved value is used as is. If both are empty, currentPath takes the empty
        // string that getString returns.
        if (TextUtils.isEmpty(location) && downloadPaths.size() > 0) {
            currentPath = downloadPaths.get(0);
            setDownloadPath(currentPath);
        } else {
            currentPath = location;
        }
    }

    /*设置当前项目的下载目录*/
    public static synchronized void setDownloadPath(String path) {
        // A null path is ignored, so both the field and the stored value stay as they were.
        if (path == null) {
            return;
        }
        currentPath = path;
        SpUtil.getInstance(appContext).putString2(locationKey, currentPath);
    }

    /*所有下载目录 列表*/
    public static synchronized ArrayList<String> getDownloadPaths() {
        // Returns the live static list, so the caller sees later changes to it and any change the
        // caller makes affects this class.
        return downloadPaths;
    }

    public static synchronized String getImagePath() {
        //确保downloadPaths 不为空
        ensureFilesDirPath(appContext);
        // replace swaps every occurrence of "download", for example ".../files/download/" becomes
        // ".../files/images/".
        return downloadPaths.get(0).replace("download", "images");
    }

    /**
     * Does nothing when no files directory is available; otherwise it adds an internal download
     * directory, creating it if absent, but only when the list is still empty.
     */
    public static void ensureFilesDirPath(Context context) {
        if (context == null
                || context.getFilesDir() == null
                || context.getFilesDir().getPath() == null) {
            return;
        }

        if (downloadPaths.size() == 0) {
            String path = context.getFilesDir().getPath() + "/download/";
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }
            downloadPaths.add(path);
        }
    }

    @SuppressLint("NewApi")
    private static synchronized void scanStoragePaths(Context context) {
        // The scan runs once: after an earlier call has filled the list, later calls return here.
        if (downloadPaths.size() > 0 || context == null) {
            return;
        }

        if (isExternalStorageMounted()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // From KitKat on, one app-specific "download" directory is requested for each
                // external volume.
                File[] files = context.getExternalFilesDirs("download");
                if (files != null) {
                    for (File path : files) {
                        if (path == null || TextUtils.isEmpty(path.getPath())) {
                            continue;
                        }
                        // 取/Android/ 之前的部分作为存储根目录
                        String[] pathSplit = path.getPath().split("/Android/");
                        if (TextUtils.isEmpty(pathSplit[0]) || storageRoots.contains(pathSplit[0])) {
                            continue;
                        }
                        downloadPaths.add(path.getPath());
                        storageRoots.add(pathSplit[0]);
                    }
                }
            } else {
                // 低版本使用外部存储目录
                String path = Environment.getExternalStorageDirectory().getPath();
                if (!storageRoots.contains(path)) {
                    storageRoots.add(path);
                }
                path = path + "/Android/data/" + context.getPackageName() + "/files/download";
                if (!downloadPaths.contains(path)) {
                    downloadPaths.add(path);
                }
            }

            String[] pathList = null;
            StorageManager mStorageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            try {
                // The method is looked up by reflection; any failure leaves pathList null, so only
                // the paths found above remain.
                Method getVolumePathsMethod = mStorageManager.getClass().getMethod("getVolumePaths");  //返回所有挂载设备路径
                pathList = (String[]) getVolumePathsMethod.invoke(mStorageManager); //获取到可用路径的数组
            } catch (Exception e) {
                e.printStackTrace();
            }

            //添加其他挂载设备的下载目录，排除usb存储
            if (pathList != null) {
                for (String path : pathList) {
                    if (path == null) {
                        continue;
                    }

                    // Volumes whose path contains "usb" are skipped, and a root that is already
                    // known adds no second download directory.
                    if (path.contains("usb")) {
                        continue;
                    }

                    if (!storageRoots.contains(path)) {
                        storageRoots.add(path);
                        String itemDownload = path + "/Android/data/" + context.getPackageName() + "/files/download";
                        downloadPaths.add(itemDownload);
                    }
                }
            }
        }

        // 没有可用存储位置时，加上内置目录
        if (downloadPaths.size() == 0) {
            String path = context.getFilesDir().getPath() + "/download";
            downloadPaths.add(path);
        }

        // 确保下载目录存在
        for (String item : downloadPaths) {
            File fileDir = new File(item);
            if (!fileDir.exists()) {
                fileDir.mkdirs();
            }
        }

        // 去除不可写目录
        Iterator<String> iteratorPath = downloadPaths.iterator();
        while (iteratorPath.hasNext()) {
            String path = iteratorPath.next();
            File pathFile = new File(path);
            if (pathFile.exists() && pathFile.isDirectory() && pathFile.canWrite()) {
                File cacheFile;
                boolean created;
                try {
                    cacheFile = new File(path + File.separator + "temp");
                    created = cacheFile.createNewFile();
                } catch (Exception e) {
                    iteratorPath.remove();
                    continue;
                }
                if (created && cacheFile.exists()) {
                    cacheFile.delete();
                }
            } else {
                iteratorPath.remove();
            }
        }


        // Roots get the same probe on their own, so entries can drop from storageRoots
        // independently; the two lists are not index-aligned.
        Iterator<String> iterator = storageRoots.iterator();
        while (iterator.hasNext()) {
            String path = iterator.next();
            File pathFile = new File(path);
            if (pathFile.exists() && pathFile.isDirectory() && pathFile.canWrite()) {
                File cacheFile;
                boolean created;
                try {
                    cacheFile = new File(path + File.separator + "temp");
                    created = cacheFile.createNewFile();
                } catch (Exception e) {
                    iterator.remove();
                    continue;
                }
                if (created && cacheFile.exists()) {
                    cacheFile.delete();
                }
            } else {
                iterator.remove();
            }
        }

        // If every candidate failed, an internal download directory is added without probing, so
        // the list ends non-empty whenever a files directory exists.
        if (downloadPaths.size() == 0 && context != null
                && context.getFilesDir() != null && !TextUtils.isEmpty(context.getFilesDir().getPath())) {
            String path = context.getFilesDir().getPath() + File.separator + "download";
            File filesDirDownload = new File(path);
            if (!filesDirDownload.exists()) {
                filesDirDownload.mkdirs();
            }
            downloadPaths.add(path);
        }

        // When no root survived, the internal files directory itself serves as the only root.
        if (storageRoots.size() == 0 && context != null && context.getFilesDir() != null && !TextUtils.isEmpty(context.getFilesDir().getPath())) {
            String path = context.getFilesDir().getPath();
            storageRoots.add(path);
        }
    }

    /*SD卡是否可用*/
    public static boolean isExternalStorageMounted() {
        // True only for the fully mounted state; a read-only mount reports a different state and
        // so gives false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

}
