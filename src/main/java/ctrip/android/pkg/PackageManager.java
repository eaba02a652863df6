/*
 * Fetches the newest package list from the server, caches each returned model by product name,
 * filters and orders the list, and hands it to PackageDownloader. A main-thread handler reruns the
 * full-list request three minutes after each attempt. Business callers download one product
 * through downloadNewestPackageWithTimeoutForProduct, which wraps their listener so it fires at
 * most once, either on completion or when a timeout posted to the main handler runs. All of these
 * paths share the static response dictionary and the list of products awaiting a timed result.
 * Switches for stopping downloads and forcing updates are kept in the downloader's
 * SharedPreferences.
 */
package ctrip.android.pkg;

import android.content.SharedPreferences;
import android.util.Pair;

import ctrip.android.basebusiness.env.Env;
import ctrip.android.pkg.util.PackageCacheUtil;
import ctrip.android.pkg.util.PackageLogUtil;
import ctrip.android.pkg.util.PackageUtil;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.NetworkStateUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class PackageManager {

    /**
     * Keyed by productName; a later response for the same name replaces the earlier entry.
     */
    private static HashMap<String,PackageModel> g_ResponsePackagesDict = new HashMap<>();
    /**
     * Products with an outstanding timed download. Whichever of the completion callback or the
     * timeout runnable finds the name here first removes it and answers the listener, so the other
     * one then does nothing.
     */
    private static ArrayList<String> g_downloadingProductList = new ArrayList<>();
    /**
     * A single shared instance, so removeCallbacks in schedulePackageListRequestLoop can cancel a
     * pending run before a new one is posted.
     */
    private static Runnable delayTaskRunnable = new Runnable() {
        @Override
        public void run() {
            requestAndDownloadNewestPackagesIfNeed();
        }
    };

    /**
     * Priority threshold used by filterDownloadListForMaxRequestCountV3. Models with a priority
     * below 10 are kept for app-start download; the rest are kept only if they are Hotfix, Bundle
     * or a common package.
     */
    public static final int kMaxMustDownloadPriporty = 10;

    /**
     * Set when a full-list request is sent and cleared in its callback, so
     * requestAndDownloadNewestPackagesIfNeed returns early while a request is pending.
     */
    private static boolean isInProgress = false;

    /**
     * Sends a request for one product and forwards the result list and error unchanged to the
     * caller. An empty or null name sends nothing and never calls back. The response is not stored
     * in g_ResponsePackagesDict here.
     */
    public synchronized static void requestNewestPackageForProduct(final String productName,final PackageRequestListener callback) {
        if (StringUtil.emptyOrNull(productName)) {
            return;
        }
        PackageListRequest.internalSendNewestRequestWithPackages(productName, new PackageRequestListener() {
            @Override
            public void onPackageRequestCallback(ArrayList<PackageModel> packageModels, Error error) {
                if (callback != null) {
                    callback.onPackageRequestCallback(packageModels,error);
                }
            }
        });
    }

    /**
     * Removing before posting leaves at most one pending run of delayTaskRunnable, delayed by 3 *
     * 60 * 1000 = 180000 ms. The runnable calls requestAndDownloadNewestPackagesIfNeed, which
     * calls back here, so the request repeats every three minutes unless that method returns early
     * because a request is still in progress.
     */
    private static void schedulePackageListRequestLoop() {
        try{
            ThreadUtils.getMainHandler().removeCallbacks(delayTaskRunnable);
            ThreadUtils.getMainHandler().postDelayed(delayTaskRunnable,3 * 60 * 1000);
        }catch (Exception e){
            LogUtil.d("error when schedulePackageListRequestLoop",e);
        }
    }

    /**
     * Null or empty input changes nothing; for duplicate productNames the last model in the list
     * wins.
     */
    private synchronized static void saveResponsePackageListToCacheDict(ArrayList<PackageModel> packageModels) {
        if (packageModels == null || packageModels.size() == 0) {
            return;
        }

        for (PackageModel modelItem:packageModels) {
            g_ResponsePackagesDict.put(modelItem.productName,modelItem);
        }
    }

    /**
     * Returns the model from the latest cached response that contained this product. Returns null
     * for an empty name or for a name never seen.
     */
    public static PackageModel packageModelFromServerResponse(String productName) {
        if (StringUtil.emptyOrNull(productName)) {
            return null;
        }
        PackageModel model = g_ResponsePackagesDict.get(productName);
        return model;
    }


    /**
     * Splits the list into hybrid (Hotfix or Bundle) and native groups, skipping Plugin packages
     * and, on ARM devices, the x86 React Native so package. Hybrids are ordered by ascending
     * dataVersion, natives by descending dataVersion, and hybrids come first. For example, Hotfix
     * v3, Bundle v1, native v2 and native v5 come out as Bundle v1, Hotfix v3, native v5, native
     * v2. Null input gives null; an empty list gives an empty list.
     */
    private static ArrayList<PackageModel> filterDownloadList(ArrayList<PackageModel> inList) {
        if (inList == null) {
            return null;
        }
        boolean isARMCPU = DeviceUtil.isARMCPU(FoundationContextHolder.context);

        ArrayList<PackageModel> hybridPackages = new ArrayList<>();
        ArrayList<PackageModel> nativePackages = new ArrayList<>();
        for (PackageModel packageModel : inList) {
            //ARM设备跳过x86的so包，插件包也跳过
            if (isARMCPU && PackageManager.SO_X86_REACTNATIVE_PACKAGE.equalsIgnoreCase(packageModel.productCode)) {
            } else if (PackageModel.pkgType_Plugin.equalsIgnoreCase(packageModel.packageType)) {
            } else if (PackageModel.pkgType_Hotfix.equalsIgnoreCase(packageModel.packageType)
                    || PackageModel.pkgType_Bundle.equalsIgnoreCase(packageModel.packageType)) {
                hybridPackages.add(packageModel);
            } else {
                nativePackages.add(packageModel);
            }
        }

        // The comparator returns -1 when model1 has the higher dataVersion, so natives are ordered
        // newest first. Models with equal versions keep their input order because Collections.sort
        // is stable.
        if (nativePackages.size() > 1) {
            Collections.sort(nativePackages, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    PackageModel model1 = (PackageModel)o1;
                    PackageModel model2 = (PackageModel)o2;
                    if (model1.dataVersion > model2.dataVersion) {
                        return -1;
                    } else if (model1.dataVersion == model2.dataVersion) {
                        return 0;
                    } else {
                        return 1;
                    }
                }
            });
        }
        // Uses the opposite sign from the native comparator, so hybrids are ordered oldest
        // dataVersion first.
        if (hybridPackages.size() > 1) {
            Collections.sort(hybridPackages, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    PackageModel model1 = (PackageModel)o1;
                    PackageModel model2 = (PackageModel)o2;
                    if (model1.dataVersion > model2.dataVersion) {
                        return 1;
                    } else if (model1.dataVersion == model2.dataVersion) {
                        return 0;
                    } else {
                        return -1;
                    }
                }
            });
        }

        hybridPackages.addAll(nativePackages);
        return hybridPackages;
    }




    /**
     * Keeps a model if it is Hotfix or Bundle, has priorityLeve below kMaxMustDownloadPriporty, or
     * is a common package according to PackageInstallManager; input order is preserved. For
     * example, a native model with priority 100 that is not common is dropped, while one with
     * priority 5 is kept. Null or empty input is returned as is.
     */
    private static ArrayList<PackageModel> filterDownloadListForMaxRequestCountV3(ArrayList<PackageModel> inList) {
        if (inList == null || inList.size() == 0) {
            return inList;
        }

        ArrayList<PackageModel> outList = new ArrayList<>();
        for (PackageModel item : inList) {
            if (PackageModel.pkgType_Hotfix.equalsIgnoreCase(item.packageType)
                    || PackageModel.pkgType_Bundle.equalsIgnoreCase(item.packageType)
                    || item.priorityLeve < kMaxMustDownloadPriporty
                    || PackageInstallManager.isCommonPackageForProductName(item.productName)) {
                outList.add(item);
            }
        }
        return outList;
    }

    //判断是否已经有缓存的符合要求的包
    public static boolean hasCachedResponsePackageModelFroProductName(String productName) {
        // True only when the response cache holds the product and either no download is recorded
        // for it or the cached URL differs, ignoring case, from the last downloaded URL. A cached
        // model with a null URL and a recorded download gives false.
        PackageModel model = g_ResponsePackagesDict.get(productName);
        if(model != null) {
            PackageModel lastDownloadModel = PackageDBUtil.getLastDownloadPackageModelForProduct(productName);
            if(lastDownloadModel == null) {
                return true;
            } else if (model.pkgURL != null && !model.pkgURL.equalsIgnoreCase(lastDownloadModel.pkgURL)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Caches the whole list before filtering, so lookups by name also find models that the filters
     * then drop from the download.
     */
    private static void handleResponsePackageListForAppStartV3(ArrayList<PackageModel> packageModels) {
        if (packageModels == null || packageModels.size() == 0) {
            return;
        }
        saveResponsePackageListToCacheDict(packageModels);
        ArrayList<PackageModel> finalList = filterDownloadListForMaxRequestCountV3(PackageManager.filterDownloadList(packageModels));
        PackageDownloader.getInstance().startDownloadHybridPackagesV2(finalList);
    }

    /**
     * isCached marks a list built from the cache or from an in-app package, so it is neither
     * written back to the cache nor logged. Either way the list goes to the downloader without the
     * app-start filters.
     */
    private static void handleResponsePackageListForBusiness(ArrayList<PackageModel> packageModels,boolean isCached) {
        if (packageModels == null || packageModels.size() == 0) {
            return;
        }

        if(!isCached) {
            saveResponsePackageListToCacheDict(packageModels);
            // Logs the full list only outside production or when xlg logging is enabled.
            if(!Env.isProductEnv() || LogUtil.xlgEnabled()){
                PackageLogUtil.xlgLog("[For Business]请求到最新增量"+packageModels.size()+"条, list=" + packageModels.toString());
            }
        }


        PackageDownloader.getInstance().startDownloadHybridPackagesV2(packageModels);
    }


    /**
     * Returns without rescheduling while a request is pending. Otherwise it schedules the next run
     * before checking the network, so an offline device still retries in three minutes.
     */
    public synchronized static void requestAndDownloadNewestPackagesIfNeed() {
        if (isInProgress) {
            return;
        }

        schedulePackageListRequestLoop();

        //will check connected
        if (!NetworkStateUtil.checkNetworkState()) {
            return;
        }

        // Set only after the network check passes. The callback clears it first, whatever the
        // outcome.
        isInProgress = true;

        // A null product name requests the list for all products.
        PackageListRequest.internalSendNewestRequestWithPackages(null, new PackageRequestListener() {
            @Override
            public void onPackageRequestCallback(ArrayList<PackageModel> packageModels, Error error) {
                isInProgress = false;
                if (packageModels == null) {
                    packageModels = new ArrayList<>();
                }
                //add high level response
                ArrayList<PackageModel> priorityList = PackageUtil.getNeverDownloadedInAppHighLevelPackages();
                // removeAll uses PackageModel.equals, which compares productId and productName
                // ignoring case, so high-level packages already present in the response are not
                // added twice. The remaining ones are appended after the server models.
                if (priorityList != null) {
                    priorityList.removeAll(packageModels);
                    packageModels.addAll(priorityList);
                }
                if(packageModels.size() > 0) {
                    handleResponsePackageListForAppStartV3(packageModels);
                } else {
                    // With an empty combined list, any error whose desc is not
                    // NO_NEW_HYBRID_PACKAGE is reported as a failure metric; that desc is not
                    // reported.
                    if (error != null && !StringUtil.equalsIgnoreCase(error.desc,"NO_NEW_HYBRID_PACKAGE")) {
                        HashMap<String, String> metrics = new HashMap<String, String>();
                        metrics.put("error", error.toString());
                        metrics.put("code", error.code + "");
                        LogUtil.logMetrics("o_h5_package_list_failed", 1, metrics);
                    }
                    PackageLogUtil.xlgLog("开始下载增量--总共0条");
                }
            }
        });

    }


    /**
     * Deletes the H5 history, then stores or clears the force-update flag together with its
     * environment name. commit writes synchronously, so a getForceUpdateSettings call that follows
     * reads the new values.
     */
    public static void forceUpdatePackagesSwitch(Env.eNetworkEnvType networkEnvType, boolean open){
        //强制删除所有
        PackageDBUtil.deleteH5History();

        SharedPreferences sharedPreferences = PackageCacheUtil.getPackageDownloaderSP();
        SharedPreferences.Editor edit = sharedPreferences.edit();
        if (open){
            edit.putBoolean("forceUpdatePackagesOpen", open);
            edit.putString("forceUpdatePackagesEnv", networkEnvType.getName());
        }else{
            edit.remove("forceUpdatePackagesOpen");
            edit.remove("forceUpdatePackagesEnv");
        }
        edit.commit();
    }

    /**
     * Pairs the stored environment name with the flag. When nothing is stored, the flag is false
     * and the name falls back to the current network environment.
     */
    public static Pair<String,Boolean> getForceUpdateSettings() {
        SharedPreferences sharedPreferences = PackageCacheUtil.getPackageDownloaderSP();
        boolean open = sharedPreferences.getBoolean("forceUpdatePackagesOpen", false);
        String networkEnvName = sharedPreferences.getString("forceUpdatePackagesEnv", Env.getNetworkEnvType().getName());
        return new Pair<>(networkEnvName, open);
    }

    //---------------------------------------------业务APP接口-----------------------------------------------------------


    //设置停止下载增量包
    public static void stopDownloadPackage(boolean stop) {
        // Written with commit, and read back through getDownloadPackageSwitch.
        SharedPreferences sharedPreferences = PackageCacheUtil.getPackageDownloaderSP();
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putBoolean("stopDownloadPackage", stop);
        edit.commit();
    }

    //是否已经停止下载包
    public static boolean getDownloadPackageSwitch(){
        SharedPreferences sharedPreferences = PackageCacheUtil.getPackageDownloaderSP();
        // Returns the stored stopDownloadPackage value, so true means stopping was requested;
        // returns false when it was never set.
        boolean downloadSwitch = sharedPreferences.getBoolean("stopDownloadPackage", false);
        return downloadSwitch;
    }

    //手动触发下载
    private static void downloadNewestPackageForProduct(final String productName,boolean notRequestAnymore,final PackageDownloadListener listener) {
        if(StringUtil.emptyOrNull(productName)) {
            return;
        }

        PackageModel serverPackage = g_ResponsePackagesDict.get(productName);
        if(notRequestAnymore && serverPackage != null) {

            // Cleared on the shared cached model itself, so later readers of
            // g_ResponsePackagesDict see the change.
            serverPackage.isDownloadedFromServer = false;
            // Runs only once: each path ends in break, so the loop serves as a block with an early
            // exit.
            for(;;) {
                PackageModel localPackage = PackageDBUtil.getLastDownloadPackageModelForProduct(productName);
                boolean isExist = PackageUtil.isExistWorkDirForProduct(productName);

                //若server包URL和本地包URL相同且本地文件夹存在，直接回调
                if (localPackage != null && localPackage.pkgURL != null
                        && localPackage.pkgURL.equalsIgnoreCase(serverPackage.pkgURL)
                        && isExist) {
                    if(listener != null) {
                        listener.onPackageDownloadCallback(serverPackage, null);
                    }
                    break;
                }

                //若server包URL和本地包URL不同，server包未下载，需要重新下载
                serverPackage.downloadCallback = listener;

                ArrayList<PackageModel> array = new ArrayList<>();
                array.add(serverPackage);
                PackageManager.handleResponsePackageListForBusiness(array,true);

                break;
            }
        } else if (!PackageUtil.isExistWorkDirForProduct(productName)) {
            //没有缓存且未下载，需要重新发请求
            //如果成功，就添加到队列，如果失败，则构造数据回调
             PackageListRequest.internalSendNewestRequestWithPackages(productName, new PackageRequestListener() {
                @Override
                public void onPackageRequestCallback(ArrayList<PackageModel> packageModels, Error error) {
                    // On an error or an empty list, it falls back to the product's in-app full
                    // package when one exists; otherwise it reports error -10018 to the listener.
                    if(error != null || packageModels == null || packageModels.size() == 0) {
                        PackageModel localPackage = PackageUtil.getinAppFullPackageModelForProduct(productName);
                        if(localPackage == null) {
                            Error backError = new Error(-10018,"Package-Request-Error");
                            if(listener != null) {
                                listener.onPackageDownloadCallback(null, backError);
                            }
                        } else {
                            //请求失败时使用App内置的全量包
                            ArrayList<PackageModel> array = new ArrayList<>();
                            localPackage.downloadCallback = listener;
                            array.add(localPackage);
                            PackageManager.handleResponsePackageListForBusiness(array,true);
                        }
                        return;
                    }
                    // Only the first returned model is used. Passing false caches it through
                    // handleResponsePackageListForBusiness before the download starts.
                    PackageModel serverPackage = packageModels.get(0);
                    serverPackage.downloadCallback = listener;

                    ArrayList<PackageModel> array = new ArrayList<>();
                    array.add(serverPackage);
                    PackageManager.handleResponsePackageListForBusiness(array,false);
                }
            });
        } else {
            //有缓存就直接回调
            if(listener != null) {
                // Null model and null error; the timed wrapper passes this pair through unchanged.
                listener.onPackageDownloadCallback(null, null);
            }
        }
    }

    /**
     * An empty name gets 5000 ms. A product whose work directory already exists also gets 5000 ms,
     * and one that must be fetched first gets 15000 ms.
     */
    private static int getTimeoutIntervalForProduct(String productName) {
        if (StringUtil.emptyOrNull(productName)) {
            return 5000;
        }

        int timeout ;

        //如果已经下载到本地，最大可接受超时为5s
        if (PackageUtil.isExistWorkDirForProduct(productName)) {
            timeout = 5 * 1000;
        } else {
            timeout = 15 * 1000;
        }

        return timeout;

    }
    
    //手动触发下载,带超时机制
    public static void downloadNewestPackageWithTimeoutForProduct(final String productName, boolean notRequestAnymore, final PackageDownloadListener listener) {
        // Passing -1 selects the default from getTimeoutIntervalForProduct.
        downloadNewestPackageWithTimeoutForProduct(productName, notRequestAnymore, -1, listener);
    }

    /**
     * Starts or joins a download of one product and answers the listener at most once: with the
     * download result, or with error -401 after timeout ms. The product name in
     * g_downloadingProductList serves as a token. The timeout runnable and both completion paths
     * act only if they find and remove it, and all three checks run on the main handler. An empty
     * name returns without calling back.
     */
    public static void downloadNewestPackageWithTimeoutForProduct(final String productName, boolean notRequestAnymore, int timeout,final PackageDownloadListener listener) {
        if (StringUtil.emptyOrNull(productName)) {
            return;
        }

        if (timeout == -1) {
            timeout = getTimeoutIntervalForProduct(productName);
        }

        final PackageDownloadListener tempListener = listener;
        PackageDownloadListener finalListener = new PackageDownloadListener() {
            //防止重复回调
            private volatile boolean isInvoked = false;
            @Override
            public void onPackageDownloadCallback(PackageModel packageModel, Error error) {
                if (isInvoked) {
                    return;
                }
                isInvoked = true;
                if (tempListener != null) {
                    tempListener.onPackageDownloadCallback(packageModel,error);
                }
            }
        };
        final PackageDownloadListener innerListener = finalListener;
        Runnable timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                // Acts only if no completion has claimed the product. removeCallbacks(this) drops
                // any other pending post of this same runnable.
                if(g_downloadingProductList.contains(productName)) {
                    ThreadUtils.getMainHandler().removeCallbacks(this);
                    g_downloadingProductList.remove(productName);
                    Error netError = new Error(-401, "Package_Request_Timeout", "请求最新包超时");
                    innerListener.onPackageDownloadCallback(null, netError);
                }
            }
        };

        // Added before the timeout is posted and before any download starts, so a completion that
        // arrives at once still finds the name.
        g_downloadingProductList.add(productName);

        ThreadUtils.getMainHandler().postDelayed(timeoutRunnable, timeout);
        // When the downloader already has this product in flight, the listener joins its callback
        // queue instead of starting a second download.
        if(PackageDownloader.getInstance().isInDownloadingForProduct(productName)) {
            //如果正在下载这个产品，将回调添加到队列
            PackageDownloader.getInstance().addDownloadCallback(productName, new PackageDownloadListener() {
                @Override
                public void onPackageDownloadCallback(final PackageModel packageModel,final Error error) {
                    ThreadUtils.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // Any download error is rewrapped as -201, with the original desc
                            // passed as the third argument.
                            Error realError = error;
                            if(error != null) {
                                realError = new Error(-201, "增量文件下载失败", error.desc);
                            }
                            if(g_downloadingProductList.contains(productName)) {
                                g_downloadingProductList.remove(productName);
                                ThreadUtils.getMainHandler().removeCallbacks(timeoutRunnable);
                                innerListener.onPackageDownloadCallback(packageModel, realError);
                            }
                        }
                    });
                }
            });


        } else {
            //手动触发下载，同时将这个 callback放到downloader待回调队列中
            PackageManager.downloadNewestPackageForProduct(productName, notRequestAnymore, new PackageDownloadListener() {
                @Override
                public void onPackageDownloadCallback(final PackageModel packageModel, Error error) {

                    final Error realError;
                    // An error whose domain is NO_NEW_HYBRID_PACKAGE becomes -301; other errors
                    // and success pass through unchanged.
                    if(error != null) {
                        if("NO_NEW_HYBRID_PACKAGE".equalsIgnoreCase(error.domain)) {
                            realError = new Error(-301, "增量包地址请求失败");
                        } else {
                            realError = error;
                        }
                    } else {
                        realError = null;
                    }

                    // Posting to the main handler runs this check on the same thread as the
                    // timeout runnable.
                    ThreadUtils.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if(g_downloadingProductList.contains(productName)) {
                                ThreadUtils.getMainHandler().removeCallbacks(timeoutRunnable);
                                g_downloadingProductList.remove(productName);
                                innerListener.onPackageDownloadCallback(packageModel, realError);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Product code that filterDownloadList skips on ARM devices.
     */
    public static final String SO_X86_REACTNATIVE_PACKAGE = "so_x86_reactnative";
    /**custom publish success pkg */
    public static final String CUSTOM_PKG_DOWNLOAD_SUCCESS_NOTIFICATION = "CUSTOM_PKG_DOWNLOAD_SUCCESS_NOTIFICATION";

}
