/*
 * Caches mobile configuration strings by category, both in a memory map and in a
 * shared-preferences file. sendGetMobileConfigs fetches the whole list from the server and is
 * throttled while a request is pending. On resultCode 1, covertAndCacheConfigs replaces both
 * caches and hands each category to the callbacks waiting for it. Synchronous reads check memory,
 * then preferences. The WhenReady reads deliver at once when the value is cached; otherwise they
 * register a wrapper in a per-category list that the next refresh drains, and wrappers marked
 * retain stay for later refreshes.
 */
package ctrip.android.service.mobileconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.TextUtils;

import ctrip.android.httpv2.CTHTTPCallback;
import ctrip.android.httpv2.CTHTTPClient;
import ctrip.android.httpv2.CTHTTPError;
import ctrip.android.httpv2.CTHTTPRequest;
import ctrip.android.httpv2.CTHTTPResponse;
import ctrip.android.service.ServiceLog;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.ProguardKeep;
import ctrip.foundation.config.AppInfoConfig;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CtripMobileConfigManager {

    /**
     * Opened lazily by getMobileConfigSP; holds one entry per category whose value is the raw
     * config string.
     */
    private static SharedPreferences mobileConfigSP;
    /**
     * Null until the first entry is cached; initialConfigMap creates it as a ConcurrentHashMap, so
     * readers that don't create it check for null.
     */
    private static Map<String , CtripMobileConfigModel> configMap;
    /**
     * Category to waiting wrappers; the outer map's lock guards creating a list, and each list's
     * own lock guards its contents.
     */
    private static Map<String , List<AsyncCtripMobileConfigCallBackWrapper>> asyncCtripMobileConfigCallBacks = Collections.synchronizedMap(new HashMap<String, List<AsyncCtripMobileConfigCallBackWrapper>>());

    /**
     * Wall-clock time of the last server response, -1 until one arrives; errors leave it
     * unchanged.
     */
    private static long lastReqTimeStamp = -1;

    /**
     * True from sending until onResponse or onError runs.
     */
    private static boolean sendingStatus = false;

    private static final long intervalTime = 3000000;//3000秒


    //是否需要请求服务
    private static boolean  isNeedSendService () {
        //没有正在发送中的请求
        if (!sendingStatus) {
            return true;
        }
        //首次发送请求
        if (lastReqTimeStamp == -1) {
            return true;
        }

        // While a request is in flight, a new one is allowed only once 3,000,000 ms have passed
        // since the last response: 2,400,000 ms gives false, 3,600,000 ms gives true. Math.abs
        // keeps a clock moved backwards from giving a negative gap.
        if (Math.abs(System.currentTimeMillis() - lastReqTimeStamp) >= intervalTime) {
            return true;
        }

        return false;
    }

    //移动配置本地化获取 网络请求
    public static void sendGetMobileConfigs(final  CtripMobileConfigCallBack callBack) {

        // When throttled, the callback reports true at once, with whatever is already cached.
        if (!isNeedSendService()) {//不需要请求服务
            if (callBack != null) {
                callBack.mobileConfigCallback(true);
            }
            return;
        }

        // Set before the request goes out, so overlapping calls inside the interval are answered
        // from the cache.
        sendingStatus = true;

        GetMobileConfigRequest getMobileConfigRequest = new GetMobileConfigRequest();

        CTHTTPRequest<GetMobileConfigRespone> request =
                CTHTTPRequest.buildHTTPRequest(getMobileConfigRequest.getPath(),getMobileConfigRequest,GetMobileConfigRespone.class);

        CTHTTPClient.getInstance().sendRequest(request, new CTHTTPCallback<GetMobileConfigRespone>() {
            @Override
            public void onResponse(final CTHTTPResponse<GetMobileConfigRespone> response) {
                // Recorded on the response thread before the background work, so throttling counts
                // from when the response arrives.
                lastReqTimeStamp = System.currentTimeMillis();
                sendingStatus = false;
                // Writing both caches and delivering to waiting callbacks runs off the response
                // thread.
                ThreadUtils.runOnBackgroundThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only resultCode 1 replaces the cache and reports success; other codes
                        // leave the cache as it was and report failure.
                        boolean success = response.responseBean != null && response.responseBean.resultCode == 1;
                        if (success) {
                            covertAndCacheConfigs(response.responseBean.configList);
                        }
                        synchronized (CtripMobileConfigManager.class) {
                            if (callBack != null) {
                                callBack.mobileConfigCallback(success);
                            }
                        }
                    }
                });
            }

            @Override
            public void onError(CTHTTPError error) {
                sendingStatus = false;
                // Both paths report under the class lock, so completion callbacks from overlapping
                // refreshes never run at the same time.
                synchronized (CtripMobileConfigManager.class) {
                    if (callBack != null) {
                        callBack.mobileConfigCallback(false);
                    }
                }
            }
        });
        ServiceLog.e("timeClock_mobileconfig", "mobileconfig fetch cost:"+(System.currentTimeMillis() - lastReqTimeStamp));


    }

    public interface CtripMobileConfigCallBack {
        void mobileConfigCallback(boolean isSuccess);
    }

    //转换存储Model
    private static void covertAndCacheConfigs(List<CtripMobileConfigModel> configs) {

        // A null or empty list leaves both caches untouched instead of wiping them.
        if (configs == null || configs.size() == 0) {
            return;
        }

        SharedPreferences.Editor editor = getMobileConfigSP().edit();

        //清空存储
        initialConfigMap().clear();
        // The preferences file is cleared too, so categories missing from the new list disappear
        // once apply runs.
        editor.clear();
        for (CtripMobileConfigModel model : configs) {
            if (model != null) {
                editor.putString(model.configCategory, model.configContent);
                configMap.put(model.configCategory, model);
                //回调异步结果
                List<AsyncCtripMobileConfigCallBackWrapper> callBacks = asyncCtripMobileConfigCallBacks.get(model.configCategory);
                List<AsyncCtripMobileConfigCallBackWrapper> callBackListTmp = new ArrayList<>();
                if (callBacks == null) {
                    continue;
                }
                // Iterates a copy so that a callback removing itself through
                // removeAsyncCtripMobileConfigCallBack on this thread leaves the loop intact;
                // wrappers without retainCallback are removed after their single delivery.
                synchronized (callBacks) {
                    for (AsyncCtripMobileConfigCallBackWrapper ctripCallback : new ArrayList<>(callBacks)) {
                        ctripCallback.getCtripMobileConfigModel(model);
                        if (!ctripCallback.retainCallback) {
                            callBackListTmp.add(ctripCallback);
                        }
                    }
                    //移除掉这部分callback
                    callBacks.removeAll(callBackListTmp);
                }
            }
        }
        // apply writes in the background; the memory map already holds the new values.
        editor.apply();
    }



    /**
     * 通过Category从内存或SP中获取对应的配置
     *
     * @param category
     * @return CtripMobileConfigModel
     */
    public static CtripMobileConfigModel getMobileConfigModelByCategory(String category) {
        long startTime = SystemClock.elapsedRealtime();

        // A null or empty category returns null before any lookup.
        if (StringUtil.isEmpty(category)) {
            return null;
        }

        CtripMobileConfigModel model = null;

        //从内存中寻找
        if (configMap != null) {
            model = configMap.get(category);
        }

        //内存中不存在，则从SP中寻找
        if (model == null) {
            // On a memory miss the file is read on the calling thread; a found string is cached in
            // memory so later reads skip the file.
            String configStr = getMobileConfigSP().getString(category, "");
            ServiceLog.e("timeClock_mobileconfig", "get mobileconfig from sp cost:"+(SystemClock.elapsedRealtime()-startTime));
            if (!TextUtils.isEmpty(configStr)) {
                model = parseModelFromJson(category, configStr);
                //缓存到内存
                if (model != null) {
                    initialConfigMap().put(category, model);
                }
            }
        }
        ServiceLog.e("timeClock_mobileconfig", "get mobileconfig all cost:"+(SystemClock.elapsedRealtime()-startTime));
        return model;
    }



    public interface AsyncCtripMobileConfigCallBack {
        //回调model
        void getCtripMobileConfigModel(CtripMobileConfigModel model);
    }

    /**
     * Delivers once; the wrapper is dropped after its first delivery.
     */
    public static void getMobileConfigModelByCategoryWhenReady(String category, AsyncCtripMobileConfigCallBack ctripMobileConfigCallBack) {
        getMobileConfigModelByCategoryWhenReady(category, ctripMobileConfigCallBack, false);
    }

    //异步方式获取对应的config
    public static void getMobileConfigModelByCategoryWhenReady(final String category, final AsyncCtripMobileConfigCallBack ctripMobileConfigCallBack, final boolean retainCallback) {
        // A null callback is ignored, and no list entry is created for it.
        if(ctripMobileConfigCallBack == null){
            return;
        }
        final long startTime = SystemClock.elapsedRealtime();

        // 获取或创建该category的callback列表
        final AsyncCtripMobileConfigCallBackWrapper wrapper = new AsyncCtripMobileConfigCallBackWrapper(ctripMobileConfigCallBack, retainCallback);
        List<AsyncCtripMobileConfigCallBackWrapper> callBacks;
        // Creating the list under the outer map's lock makes concurrent callers for one category
        // share a single list.
        synchronized (asyncCtripMobileConfigCallBacks) {
            callBacks = asyncCtripMobileConfigCallBacks.get(category);
            if (callBacks == null) {
                callBacks = new ArrayList<>();
                asyncCtripMobileConfigCallBacks.put(category, callBacks);
            }
        }

        final List<AsyncCtripMobileConfigCallBackWrapper> callBackListTmp = callBacks;

        //get configMap
        if (configMap != null && configMap.containsKey(category)) {
            // A memory hit is delivered right away on the calling thread; the wrapper is
            // registered only when later refreshes should also reach it.
            if (retainCallback) {
                synchronized (callBacks) {
                    callBacks.add(wrapper);
                }
            }
            ctripMobileConfigCallBack.getCtripMobileConfigModel(configMap.get(category));
        } else {
            ThreadUtils.runOnBackgroundThread(new Runnable() {
                @Override
                public void run() {
                    CtripMobileConfigModel configModel;
                    // Lookup and registration share the list's lock. A refresh puts the model in
                    // memory before it locks this list to dispatch, so either this lookup finds
                    // the model or the wrapper is registered in time to receive it.
                    synchronized (callBackListTmp) {
                        configModel = getMobileConfigModelByCategory(category);
                        // A miss registers the wrapper to wait; a hit registers it only when it is
                        // retained, and the model is delivered now on this background thread.
                        if (configModel == null || retainCallback) {
                            callBackListTmp.add(wrapper);
                        }
                    }
                    if (configModel != null) {
                        ServiceLog.e("timeClock_mobileconfig", "mobileconfig get mobileconfig when ready final ost:"+configModel.configContent+"==="+(SystemClock.elapsedRealtime()-startTime));
                        ctripMobileConfigCallBack.getCtripMobileConfigModel(configModel);
                    }

                }
            });
        }
        ServiceLog.e("timeClock_mobileconfig", "mobileconfig get mobileconfig when ready cost:"+(SystemClock.elapsedRealtime()-startTime));

    }

    /**
     * Removes, from every category, each wrapper whose wrapped callback is this same object.
     */
    public static void removeAsyncCtripMobileConfigCallBack(AsyncCtripMobileConfigCallBack callback) {
        List<List<AsyncCtripMobileConfigCallBackWrapper>> allWrappers;
        synchronized (asyncCtripMobileConfigCallBacks) {
            // The lists are copied under the outer lock, so each one can then be locked alone
            // without holding the map.
            allWrappers = new ArrayList<>(asyncCtripMobileConfigCallBacks.values());
        }
        for (List<AsyncCtripMobileConfigCallBackWrapper> wrappers : allWrappers) {
            if (wrappers == null) {
                continue;
            }
            synchronized (wrappers) {
                // 列表中保存的是包装对象，按其包装的callback移除
                Iterator<AsyncCtripMobileConfigCallBackWrapper> iterator = wrappers.iterator();
                while (iterator.hasNext()) {
                    if (iterator.next().callBack == callback) {
                        iterator.remove();
                    }
                }
            }
        }
    }

    /**
     * 获取所有配置信息
     *
     * @return List
     */
    public static List<CtripMobileConfigModel> getMobileConfigList() {
        long startTime = SystemClock.elapsedRealtime();
        // Reads every entry of the file on the calling thread and refills the memory cache with
        // each model found.
        Map<String, ?> allConfigs = getMobileConfigSP().getAll();
        List<CtripMobileConfigModel> modelList = new ArrayList<CtripMobileConfigModel>();
        for (Map.Entry<String, ?> entry : allConfigs.entrySet()) {
            String configString = getMobileConfigSP().getString(entry.getKey(), "");

            if (!TextUtils.isEmpty(configString)) {
                CtripMobileConfigModel model = parseModelFromJson(entry.getKey(), configString);
                if (model != null) {
                    modelList.add(model);
                    //缓存model
                    initialConfigMap().put(model.configCategory, model);
                }
            }

        }
        ServiceLog.e("timeClock_mobileconfig", "mobileconfig parse json cost:"+(SystemClock.elapsedRealtime()-startTime));
        return modelList;
    }

    /**
     * No parsing happens here; the raw string is kept and parsed only when configJSON is called.
     */
    private static CtripMobileConfigModel parseModelFromJson(String category, String config) {
        CtripMobileConfigModel model = new CtripMobileConfigModel();
        model.configCategory = category;
        model.configContent = config;
        return model;
    }

    public static class CtripMobileConfigModel {
        public String configCategory = "";
        public String configContent = "";

        /**
         * Returns null when configContent is not a JSON object.
         */
        public JSONObject configJSON() {
            JSONObject json = null;
            try {
                json = new JSONObject(this.configContent);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }

            return json;
        }
    }

    /**
     * Synchronized so that concurrent first calls open the file only once.
     */
    private static synchronized SharedPreferences getMobileConfigSP() {
        if (mobileConfigSP == null) {
            mobileConfigSP = FoundationContextHolder.getContext().getSharedPreferences("BaseMobileConfigStorageSP", Context.MODE_PRIVATE);
        }
        return mobileConfigSP;
    }

    private static Map<String, CtripMobileConfigModel> initialConfigMap() {
        if (configMap == null) {
            configMap = new ConcurrentHashMap<>();
        }
        return configMap;
    }

    @ProguardKeep
    public static class GetMobileConfigRequest {

        /**
         * These initial values are replaced in the constructor by the configured app id and
         * platform 2.
         */
        String appId = "99999999";
        int platform = 2;

        public GetMobileConfigRequest () {
            appId = AppInfoConfig.getAppId();
            platform = 2;
        }

        public String getPath()
        {
            return "12378/GetAppConfig.json";
        }
    }



    @ProguardKeep
    public static class GetMobileConfigRespone{
        public int resultCode;
        public List<CtripMobileConfigModel> configList;
    }

    /**
     * Lets removal match the caller's own callback by identity, and carries the flag that decides
     * whether the wrapper survives a delivery.
     */
    private static class AsyncCtripMobileConfigCallBackWrapper implements AsyncCtripMobileConfigCallBack {
        private AsyncCtripMobileConfigCallBack callBack;
        private boolean retainCallback = false;

        public AsyncCtripMobileConfigCallBackWrapper(AsyncCtripMobileConfigCallBack callBack, boolean retainCallback) {
            this.callBack = callBack;
            this.retainCallback = retainCallback;
        }

        @Override
        public void getCtripMobileConfigModel(CtripMobileConfigModel model) {
            if (callBack != null) {
                callBack.getCtripMobileConfigModel(model);
            }
        }
    }
}
