/*
 * Manages A/B experiment results: it fetches them from a remote service, caches them in memory and
 * in two SharedPreferences files, and answers lookups by experiment code. sendGetABTestModels
 * posts a request built from the stored update time and the codes that earlier lookups could not
 * resolve. parseResponse merges the returned models into abTestMap and the remote preferences,
 * stamps lastReqTimeStamp and notifies registered callbacks, and a broadcast follows each finished
 * request. Lookups try an optional ABTestFilter, then locally kept overrides, then server results,
 * then fall back to preferences and record misses as supplements. The shared static collections
 * are created only in getInstance, so instance methods are reached after they exist.
 */
package ctrip.android.service.abtest;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import ctrip.android.basebusiness.env.Package;
import ctrip.android.httpv2.CTHTTPCallback;
import ctrip.android.httpv2.CTHTTPClient;
import ctrip.android.httpv2.CTHTTPError;
import ctrip.android.httpv2.CTHTTPRequest;
import ctrip.android.httpv2.CTHTTPResponse;
import ctrip.android.service.ServiceLog;
import ctrip.android.service.clientinfo.ClientID;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.ProguardKeep;
import ctrip.foundation.config.AppInfoConfig;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.threadUtils.TaskController;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class CtripABTestingManager {
    public static final String ABTEST_REQ_FINISH = "ABTEST_REQ_FINISH";
    /**
     * Preference key for the update time returned by the last parsed response; the request sends
     * it back. Keys starting with "__" are skipped when cached experiments are listed.
     */
    private static final String STORAGEKEY_TIME = "__abCachedUpdateTime__";
    /**
     * Preference key for a JSON array of experiment codes that lookups failed to find;
     * GetABTestRequest sends it as supplementList.
     */
    private static final String STORAGEKEY_SUB = "__abCachedSub__";
    /**
     * Minimum gap in seconds between requests, compared against whole elapsed seconds in
     * isValidTimeInterval.
     */
    private static final long intervalTime = 300L;
    private static final String TAG = "CtripABTestingManager";
    private static volatile CtripABTestingManager abTestingManager;
    private static SharedPreferences abtestingSP;
    private static SharedPreferences abtestingLocalSP;
    private static ABTestFilter abTestFilter;
    /**
     * -1 means no response has been handled yet. It is set only after a response has been parsed,
     * so failed requests never start the 300-second throttle and can be retried at once.
     */
    private static long lastReqTimeStamp = -1L;
    /**
     * Server results keyed by expCode, filled by parseResponse, setAbtestResultList and reads from
     * the remote preferences.
     */
    private static ConcurrentHashMap<String, CtripABTestResultModel> abTestMap;
    private static Set supplementSet;
    /**
     * Codes whose o_abtest_expresult trace was already logged, so that trace fires once per code
     * per process.
     */
    private static Set ubtCached;
    /**
     * Locally kept overrides keyed by expCode; created lazily by getLocalAbTestMap and checked
     * before abTestMap during lookup.
     */
    private static ConcurrentHashMap<String, CtripABTestResultModel> localAbTestMap;
    /**
     * Copy-on-write, so callbacks can be added or removed while parseResponse iterates over them.
     */
    private List<OnABResultCallback> onABResultCallbacks = new CopyOnWriteArrayList<>();

    /**
     * Double-checked locking on a volatile field: the static sets and abTestMap are built before
     * the instance is published, so any thread that sees a non-null instance also sees those
     * collections.
     */
    public static CtripABTestingManager getInstance() {
        if (abTestingManager == null) {
            synchronized (CtripABTestingManager.class) {
                if (abTestingManager == null) {
                    supplementSet = Collections.synchronizedSet(new HashSet());
                    ubtCached = Collections.synchronizedSet(new HashSet());
                    abTestMap = new ConcurrentHashMap<>();
                    abTestingManager = new CtripABTestingManager();
                }
            }
        }
        return abTestingManager;
    }

    /**
     * The filter is read on every lookup; when it returns a non-null model, that model wins over
     * every cached result.
     */
    public void init(ABTestFilter filter) {
        abTestFilter = filter;
    }

    private static synchronized SharedPreferences getAbtestingSP() {
        if (abtestingSP == null) {
            // Mode 0 is Context.MODE_PRIVATE. This file holds server results as expCode to JSON,
            // plus the two "__" metadata keys.
            abtestingSP = FoundationContextHolder.getContext().getSharedPreferences("BaseABTesingStorageSP", 0);
        }
        return abtestingSP;
    }

    private static synchronized SharedPreferences getAbtestingLocalSP() {
        if (abtestingLocalSP == null) {
            // This file holds only kept overrides, so clearing server data never touches them.
            abtestingLocalSP = FoundationContextHolder.getContext().getSharedPreferences("BaseABTestingLocalStorageSP", 0);
        }
        return abtestingLocalSP;
    }

    /**
     * Nothing is sent unless the client ID is valid and no response has been parsed within the
     * last 300 seconds. Either way the broadcast goes out after a finished request, on error as
     * well as on response.
     */
    public void sendGetABTestModels() {
        long old = SystemClock.elapsedRealtime();
        if (isValidClientID() && isValidTimeInterval()) {
            GetABTestRequest abTestRequest = new GetABTestRequest();
            CTHTTPClient.getInstance().sendRequest(CTHTTPRequest.buildHTTPRequest(abTestRequest.getPath(), abTestRequest, GetABTestResponse.class).timeout(30000L), new CTHTTPCallback<GetABTestResponse>() {
                public void onError(CTHTTPError chttpError) {
                    CtripABTestingManager.this.sendABTestFinishMsg();
                }

                public void onResponse(final CTHTTPResponse<GetABTestResponse> response) {
                    TaskController.get().executeRunnableOnThread(new Runnable() {
                        public void run() {
                            // Parsing runs off the HTTP callback thread. If responseBean is null,
                            // the exception is caught inside parseResponse, so the broadcast below
                            // is still sent.
                            CtripABTestingManager.this.parseResponse((GetABTestResponse) response.responseBean);
                            CtripABTestingManager.this.sendABTestFinishMsg();
                        }
                    });
                }
            });
            // Measures only the time to build and enqueue the request, not the round trip.
            ServiceLog.e("timeClock_ab", "ab send abtest:" + (SystemClock.elapsedRealtime() - old));
        }
    }

    private void parseResponse(GetABTestResponse response) {
        try {
            // Lowercases the tokens "True" and "False" across the whole result string before
            // parsing, so that capitalized booleans become valid JSON literals.
            List<CtripABTestResultModel> modelList = JSON.parseArray(StringUtil.replaceStr(StringUtil.replaceStr(response.result, "True", "true"), "False", "false"), CtripABTestResultModel.class);
            if (modelList != null && modelList.size() > 0) {
                SharedPreferences.Editor editor = getAbtestingSP().edit();
                for (int index = 0; index < modelList.size(); index++) {
                    CtripABTestResultModel resultModel = modelList.get(index);
                    // Models without an expCode are dropped from both the map and the preferences,
                    // but they still count in increaseCnt below.
                    if (!TextUtils.isEmpty(resultModel.expCode)) {
                        abTestMap.put(resultModel.expCode, resultModel);
                        editor.putString(resultModel.expCode, JSON.toJSONString(resultModel));
                    }
                }
                // Stored even when it is null, which sends a null lastUpdateTime on the next
                // request.
                editor.putString("__abCachedUpdateTime__", response.lastUpdateTime);
                editor.apply();
            }
            // The timestamp is set only after parsing succeeds. From here on,
            // addABTestResultCallback calls new callbacks at once instead of queuing them.
            synchronized (this) {
                CtripABTestingManager.lastReqTimeStamp = System.currentTimeMillis();
            }
            // Callbacks stay registered after being called, so every later successful parse calls
            // them again until removeABTestResultCallback drops them.
            for (OnABResultCallback callback : this.onABResultCallbacks) {
                try {
                    callback.onResult();
                } catch (Exception e) {
                    ServiceLog.e("abtest", e.getMessage());
                }
            }
            Map<String, String> clientParams = new HashMap<>();
            long totalCnt = 0;
            // Counts every parsed model in this response, while totalCnt is the size of abTestMap
            // after merging. For example, 3 new codes merged into 10 cached ones give increaseCnt
            // 3 and totalCnt 13.
            long increaseCnt = modelList != null ? (long) modelList.size() : 0;
            if (abTestMap != null) {
                totalCnt = (long) abTestMap.size();
            }
            clientParams.put("increaseCnt", "" + increaseCnt);
            clientParams.put("totalCnt", "" + totalCnt);
            LogUtil.logRealtimeTrace("o_abtest_req_success", clientParams);
        } catch (Exception e2) {
            e2.printStackTrace();
            ServiceLog.e("CtripABTestingManager", "ABTest onFinish error:" + e2);
        }
    }

    @ProguardKeep
    public static class GetABTestRequest {
        public String clientID = null;
        public String appId = null;
        public String expCodes = null;
        public String lastUpdateTime = null;
        public JSONArray supplementList = null;

        /**
         * Reads the stored update time and supplement codes from the remote preferences. When
         * ClientID lookup throws, clientID stays null and the request is still built.
         */
        public GetABTestRequest() {
            this.expCodes = "";
            this.appId = AppInfoConfig.getAppId();
            this.lastUpdateTime = CtripABTestingManager.getAbtestingSP().getString(CtripABTestingManager.STORAGEKEY_TIME, "");
            String supplementStr = CtripABTestingManager.getAbtestingSP().getString(CtripABTestingManager.STORAGEKEY_SUB, "");
            if (!TextUtils.isEmpty(supplementStr)) {
                this.supplementList = JSON.parseArray(supplementStr);
            }
            try {
                this.clientID = ClientID.getClientID();
            } catch (Exception e) {
                LogUtil.e("error when get clientId", e);
            }
            LogUtil.e("current clientId:" + this.clientID);
        }

        public String getPath() {
            return "16647/getABTestData.json";
        }
    }

    @ProguardKeep
    public static class GetABTestResponse {
        public String lastUpdateTime;
        public String result;
    }

    /**
     * Synchronized so two threads cannot each create a separate map and lose entries written to
     * the other.
     */
    public static synchronized ConcurrentHashMap<String, CtripABTestResultModel> getLocalAbTestMap() {
        if (localAbTestMap == null) {
            localAbTestMap = new ConcurrentHashMap<>();
        }
        return localAbTestMap;
    }

    /**
     * Rebuilds abTestMap from the remote preferences and returns every model that parsed. Keys
     * that are null or start with "__" are metadata and are skipped. Entries that fail to parse
     * are omitted from both the map and the result.
     */
    public synchronized ArrayList<CtripABTestResultModel> getCachedABTestExpArray() {
        getAbtestingSP().getAll();
        Map<String, ?> oldAbModelMap = getAbtestingSP().getAll();
        ArrayList<CtripABTestResultModel> modelList = new ArrayList<>();
        for (Map.Entry<String, ?> entry : oldAbModelMap.entrySet()) {
            if (!(entry.getKey() == null || entry.getKey().startsWith("__"))) {
                String jsonString = getAbtestingSP().getString(entry.getKey(), "");
                if (!TextUtils.isEmpty(jsonString)) {
                    CtripABTestResultModel abTestResultModel = parseModelFromJson(jsonString);
                    if (abTestResultModel != null) {
                        abTestMap.put(entry.getKey(), abTestResultModel);
                        modelList.add(abTestResultModel);
                    }
                }
            }
        }
        return modelList;
    }

    public CtripABTestResultModel getABTestResultModelByExpCode(String expCode, Map<String, Object> extParams) {
        return getABTestResultModelByExpCodeInner(expCode, extParams, null);
    }

    /**
     * A null callback or code returns without calling the callback. Otherwise the result arrives
     * on a background thread, and this overload itself returns nothing.
     */
    public void getABTestResultModelByExpCode(String expCode, Map<String, Object> extParams, AsyncABResultCallback expCallback) {
        if (expCallback == null || expCode == null) {
            return;
        }
        getABTestResultModelByExpCodeInner(expCode, extParams, expCallback);
    }

    /**
     * Lookup order is filter, kept overrides in memory, kept overrides in preferences (only in
     * debug-style builds or when xlg is enabled), server results in memory, then both preference
     * files inside searchABResult. An invalid client ID yields null and notifies the callback. An
     * empty code returns null without calling it.
     */
    private CtripABTestResultModel getABTestResultModelByExpCodeInner(final String expCode, final Map<String, Object> extParams, final AsyncABResultCallback expCallback) {
        final long old = SystemClock.elapsedRealtime();
        if (!isValidClientID()) {
            if (expCallback != null) {
                expCallback.onResult(null);
            }
            return null;
        }
        if (StringUtil.emptyOrNull(expCode)) {
            return null;
        }
        CtripABTestResultModel tempModel = null;
        ABTestFilter aBTestFilter = abTestFilter;
        // A filter hit returns immediately, even when a callback was passed. In that case the
        // callback receives the filter result at once, and no trace or supplement entry is recorded.
        if (aBTestFilter != null && (tempModel = aBTestFilter.extABTestfilter(expCode, extParams)) != null) {
            if (expCallback != null) {
                expCallback.onResult(tempModel);
            }
            return tempModel;
        }
        if (localAbTestMap != null && localAbTestMap.containsKey(expCode)) {
            tempModel = localAbTestMap.get(expCode);
        } else {
            if (LogUtil.xlgEnabled() || !Package.isMCDReleasePackage()) {
                tempModel = getABTestingResultFromLocalSP(expCode);
            }
            if (tempModel == null) {
                tempModel = abTestMap.get(expCode);
            }
        }
        // The holder gives the anonymous runnables a mutable slot for the model, which a captured
        // local variable cannot provide.
        final GetABTestHolder holder = new GetABTestHolder();
        holder.model = tempModel;
        final Runnable searchABResult = new Runnable() {
            public void run() {
                if (holder.model == null) {
                    // Both preference files are read here. A kept override in the local file
                    // replaces a server value for the same code.
                    holder.model = CtripABTestingManager.this.getABTestingResultFromSP(expCode);
                }
                if (holder.model == null) {
                    // A miss is remembered, so the next request asks the server for this code by
                    // name.
                    CtripABTestingManager.this.addIntoSupplement(expCode);
                } else {
                    Map<String, Object> clientParams = new HashMap<>();
                    if (extParams != null) {
                        for (Map.Entry<String, Object> entry : extParams.entrySet()) {
                            clientParams.put(entry.getKey(), entry.getValue());
                        }
                    }
                    clientParams.put("ExpCode", holder.model.expCode);
                    clientParams.put("ExpResult", holder.model.expResult);
                    clientParams.put("AppId", AppInfoConfig.getAppId());
                    clientParams.put("SystemCode", AppInfoConfig.getSystemCode());
                    clientParams.put("ClientVersion", AppInfoConfig.getAppInnerVersionCode());
                    clientParams.put("SourceID", AppInfoConfig.getSourceId());
                    clientParams.put("UserID", AppInfoConfig.getUserId());
                    clientParams.put("ClientCode", AppInfoConfig.getClientId());
                    if (!TextUtils.isEmpty(holder.model.expCode) && !CtripABTestingManager.ubtCached.contains(holder.model.expCode)) {
                        CtripABTestingManager.ubtCached.add(holder.model.expCode);
                        LogUtil.logTrace("o_abtest_expresult", clientParams);
                    }
                    // Unlike o_abtest_expresult, this trace is logged on every successful lookup,
                    // with the caller's extParams merged underneath the fixed keys.
                    LogUtil.logTrace("o_abtest_success", clientParams);
                }
                ServiceLog.e("timeClock_ab", "ab get from sp cost:" + (SystemClock.elapsedRealtime() - old));
            }
        };
        // Without a callback the whole search, including preference reads, runs on the caller's
        // thread.
        if (expCallback == null) {
            searchABResult.run();
            return holder.model;
        }
        ThreadUtils.runOnBackgroundThread(new Runnable() {
            public void run() {
                searchABResult.run();
                ServiceLog.e("timeClock_ab", "ab get key async cost:" + (SystemClock.elapsedRealtime() - old));
                expCallback.onResult(holder.model);
            }
        });
        ServiceLog.e("timeClock_ab", "ab get key cost:" + (SystemClock.elapsedRealtime() - old));
        // The async path always returns null here; the model reaches the caller only through
        // expCallback.
        return null;
    }

    /**
     * Each value found is also put into its in-memory map, so the next lookup for this code hits
     * memory first.
     */
    private CtripABTestResultModel getABTestingResultFromSP(String expCode) {
        CtripABTestResultModel tempModel = null;
        String val = getAbtestingLocalSP().getString(expCode, "");
        String spVal = getAbtestingSP().getString(expCode, "");
        if (!TextUtils.isEmpty(spVal)) {
            tempModel = parseModelFromJson(spVal);
            abTestMap.put(expCode, tempModel);
        }
        if (!TextUtils.isEmpty(val)) {
            tempModel = parseModelFromJson(val);
            getLocalAbTestMap().put(expCode, tempModel);
        }
        return tempModel;
    }

    private CtripABTestResultModel getABTestingResultFromLocalSP(String expCode) {
        CtripABTestResultModel tempModel = null;
        String val = getAbtestingLocalSP().getString(expCode, "");
        if (!TextUtils.isEmpty(val)) {
            tempModel = parseModelFromJson(val);
            getLocalAbTestMap().put(expCode, tempModel);
        }
        return tempModel;
    }

    private CtripABTestResultModel parseModelFromJson(String jsonString) {
        try {
            return (CtripABTestResultModel) JSON.parseObject(jsonString, CtripABTestResultModel.class);
        } catch (Exception e) {
            ServiceLog.e("timeClock_ab", e.getMessage());
            return null;
        }
    }

    /**
     * The whole set is rewritten as a JSON array on each new miss. Duplicate codes collapse
     * because it is a set.
     */
    private void addIntoSupplement(String expCode) {
        try {
            supplementSet.add(expCode);
            getAbtestingSP().edit().putString(STORAGEKEY_SUB, JSON.toJSONString(supplementSet.toArray())).apply();
        } catch (Exception e) {
            LogUtil.e("error when addIntoSupplement");
        }
    }

    public ArrayList<CtripABTestResultModel> getAbtestResultList() {
        return getCachedABTestExpArray();
    }

    /**
     * Only updates memory; nothing is written to preferences, so these entries do not survive a
     * restart unless the server returns them too.
     */
    public void setAbtestResultList(List<CtripABTestResultModel> modelList) {
        if (modelList != null && modelList.size() > 0) {
            for (int i = 0; i < modelList.size(); i++) {
                CtripABTestResultModel abTestResultModel = modelList.get(i);
                if (!TextUtils.isEmpty(abTestResultModel.expCode)) {
                    abTestMap.put(abTestResultModel.expCode, abTestResultModel);
                }
            }
        }
    }

    /**
     * Writes to both the kept map and the local preferences, so the override wins over server data
     * now and after a restart. Items with an empty expCode are ignored.
     */
    public void addKeepAbTestItem(CtripABTestResultModel abTestItem) {
        if (!StringUtil.isEmpty(abTestItem.expCode)) {
            getLocalAbTestMap().put(abTestItem.expCode, abTestItem);
            getAbtestingLocalSP().edit().putString(abTestItem.expCode, JSON.toJSONString(abTestItem)).apply();
        }
    }

    /**
     * One editor and a single apply cover the whole batch. Unlike addKeepAbTestItem, there is no
     * check for an empty expCode.
     */
    public void addKeepAbTestItems(List<CtripABTestResultModel> abTestItems) {
        if (abTestItems != null && !abTestItems.isEmpty()) {
            SharedPreferences.Editor editor = getAbtestingLocalSP().edit();
            for (CtripABTestResultModel abTestModel : abTestItems) {
                getLocalAbTestMap().put(abTestModel.expCode, abTestModel);
                editor.putString(abTestModel.expCode, JSON.toJSONString(abTestModel));
            }
            editor.apply();
        }
    }

    /**
     * Removal happens only when the code is already in the in-memory kept map; an entry present
     * only in the local preferences is left in place.
     */
    public void removeKeepAbTestItem(CtripABTestResultModel abTestItem) {
        if (!StringUtil.isEmpty(abTestItem.expCode) && getLocalAbTestMap().containsKey(abTestItem.expCode)) {
            getLocalAbTestMap().remove(abTestItem.expCode);
            getAbtestingLocalSP().edit().remove(abTestItem.expCode).apply();
        }
    }

    public interface AsyncABResultCallback {
        void onResult(CtripABTestResultModel ctripABTestResultModel);
    }

    public static class CtripABTestResultModel {
        public JSONObject attrs = null;
        public String beginTime = "";
        public String endTime = "";
        public String expCode = "";
        public String expDefaultVersion = "";
        public String expResult = "";
        public String expVersion = "";
        public boolean state = false;

        public CtripABTestResultModel() {
        }
    }

    static class GetABTestHolder {
        CtripABTestResultModel model;

        GetABTestHolder() {
        }
    }

    /**
     * Synchronized with the timestamp write in parseResponse. A callback added before that write
     * is queued and later notified; one added after it is called at once on the caller's thread.
     */
    public synchronized void addABTestResultCallback(OnABResultCallback callback) {
        if (callback != null) {
            if (lastReqTimeStamp != -1) {
                callback.onResult();
            } else {
                this.onABResultCallbacks.add(callback);
            }
        }
    }

    public void removeABTestResultCallback(OnABResultCallback callback) {
        this.onABResultCallbacks.remove(callback);
    }

    public interface OnABResultCallback {
        void onResult();
    }

    /**
     * Both lookup and request are refused for an empty client ID or for one fixed literal ID.
     */
    private boolean isValidClientID() {
        String clientId = AppInfoConfig.getClientId();
        return !StringUtil.emptyOrNull(clientId) && !clientId.equals("00000000000000000000");
    }

    private void sendABTestFinishMsg() {
        Intent intent = new Intent(ABTEST_REQ_FINISH);
        // Skipped silently when no Application has been registered yet.
        Application context = FoundationContextHolder.getApplication();
        if (context != null) {
            context.sendBroadcast(intent);
        }
    }

    private static boolean isValidTimeInterval() {
        if (lastReqTimeStamp == -1) {
            return true;
        }
        // Integer division truncates to whole seconds, so 299,999 ms gives 299 and blocks the
        // request, while 300,000 ms gives 300 and allows it. Math.abs also lets a clock moved 400
        // s backwards pass as a 400-second gap.
        if (Math.abs((System.currentTimeMillis() - lastReqTimeStamp) / 1000) >= intervalTime) {
            return true;
        }
        return false;
    }
}
