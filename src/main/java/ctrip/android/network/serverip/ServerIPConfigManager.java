/*
 * Fetches per-category server IP lists from a remote service, keeps them in a static in-memory map
 * and in SharedPreferences, and passes them to registered callbacks. fetchSeverIPConfigFromServer
 * limits itself twice: it refuses to run within 300 seconds of the last non-null response, and a
 * flag allows only one request in flight. A successful response is handled on a background thread,
 * in this order: merge into the map, notify callbacks, persist to preferences, log. Lookups and
 * new registrations first restore the map from preferences when memory is empty, so data from a
 * previous run is served before any fetch. A ServerIpDataProvider must be set before fetching, or
 * building the request throws.
 */
package ctrip.android.network.serverip;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import ctrip.android.http.BaseHTTPRequest;
import ctrip.android.http.BaseHTTPResponse;
import ctrip.android.http.SOAHTTPHelperV2;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.config.AppInfoConfig;
import ctrip.foundation.util.DateUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ServerIPConfigManager {
    private static volatile ServerIPConfigManager serverIPConfigManager;
    /**
     * Created inside getInstance together with the singleton, so it is non-null for anyone holding
     * the instance.
     */
    private static ConcurrentHashMap<String, List<SeverIPDetailModel>> cachedServerIPMap;
    /**
     * Synchronized list; notification walks a copy so callbacks may add or remove themselves
     * during delivery.
     */
    private List<ServerIPConfigCallBack> serverIPConfigCallBacks;
    private static final int mTimeOut = 30000;
    private final String kServerIPConfigCacheKey = "kServerIPConfigCacheKey";
    private final String kServerIPConfigOverseaKey = "kServerIPConfigOverseaKey";
    private SharedPreferences serverIPSP;

    /**
     * Must be set before any fetch; the request constructor throws when it or its location data is
     * null.
     */
    private static ServerIpDataProvider serverIpDataProvider;//位置信息provider

    public static void setServerIpDataProvider(ServerIpDataProvider serverIpDataProvider) {
        ServerIPConfigManager.serverIpDataProvider = serverIpDataProvider;
    }

    public static ServerIPConfigManager getInstance() {
        if (serverIPConfigManager == null) {
            synchronized (ServerIPConfigManager.class) {
                // The map is assigned before the volatile instance field, so a caller that sees
                // the instance also sees the map.
                if (serverIPConfigManager == null) {
                    cachedServerIPMap = new ConcurrentHashMap<>();
                    serverIPConfigManager = new ServerIPConfigManager();
                }
            }
        }
        return serverIPConfigManager;
    }

    private ServerIPConfigManager() {
        serverIPConfigCallBacks = Collections.synchronizedList(new ArrayList<ServerIPConfigCallBack>());
        serverIPSP = FoundationContextHolder.getContext().getSharedPreferences("BaseNetworkServerIPStorageSP", Context.MODE_PRIVATE);
    }

    private static boolean isSended = false;
    /**
     * Set only after a non-null response; while empty, the time check always passes.
     */
    private static String lastReqTimeStamp = "";
    private final static long intervalTime = 5 * 60;//300 second
    /**
     * The last oversea flag, from the server or reloaded from preferences, handed to callbacks.
     */
    private static int isoversea = 0;

    /**
     * 获取IP配置并保存到内存cache和本地储存中，并回调到注册ipconfig充值接口
     * 进行去重逻辑
     */
    public void fetchSeverIPConfigFromServer() {
        //有频率限制
        if (!isValidTimeInterval()) {
            return;
        }
        // Keeps a single request in flight. Both callbacks, or a failed request construction, clear the flag.
        if (isSended) {
            return;
        } else {
            isSended = true;
        }
        GetServerIPConfigRequest request;
        try {
            request = new GetServerIPConfigRequest();
        } catch (RuntimeException e) {
            isSended = false;
            // The exception still reaches the caller, but the flag is cleared first so a later
            // call can try again.
            throw e;
        }

        SOAHTTPHelperV2.getInstance().sendRequest(request, GetServerIPConfigResponse.class, new SOAHTTPHelperV2.HttpCallback<GetServerIPConfigResponse>() {
            @Override
            public void onFailed(BaseHTTPRequest request, Exception exception) {
                synchronized (GetServerIPConfigResponse.class) {
                    isSended = false;
                }
            }

            @Override
            public void onSuccess(final GetServerIPConfigResponse response) {
                ThreadUtils.runOnBackgroundThread(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared before the null check, so a null response also frees the next
                        // request; lastReqTimeStamp is left unchanged, so no 300-second wait
                        // follows.
                        isSended = false;
                        if (response != null) {
                            lastReqTimeStamp = DateUtil.getCurrentTime();
                            isoversea = response.overseaFlag;
                            //转化为功能一致的map model,提供给注册回来的业务
                            initCacheMaps((ArrayList) response.buIPInfoList);
                            for (ServerIPConfigCallBack callBack : new ArrayList<>(serverIPConfigCallBacks)) {
                                callBack.onSeveripConfigSuccess(response.overseaFlag, cachedServerIPMap);
                            }
                            //保存下来,以便后续回调
                            String serverIPData = JSON.toJSONString(response.buIPInfoList);
                            storeServerIPConfigData(serverIPData, isoversea);
                            //记录此次请求接口回调信息
                            Map<String, String> attachInfo = new HashMap<>();
                            attachInfo.put("data", serverIPData);
                            LogUtil.logMonitor("o_serveripconfig_success", 0, attachInfo);
                        }
                    }
                });
            }
        });
    }


    public static class GetServerIPConfigResponse extends BaseHTTPResponse {
        public List<SeverIPItemModel> buIPInfoList;
        public int overseaFlag;
    }

    /**
     * Inner class; its constructor collects location data, so building one can fail before any
     * network call.
     */
    public class GetServerIPConfigRequest extends BaseHTTPRequest {

        //基础参数
        public String appID;
        public boolean isOversea;
        public double latitude;
        public double longitude;
        public String provinceName;
        public String countryName;
        public String cityName;

        public GetServerIPConfigRequest() {
            setTimeout(mTimeOut);
            initRequestParams();
        }

        private void initRequestParams() {
            appID = AppInfoConfig.getAppId();
            // The provider is queried twice, once for the null check and once for the model whose
            // fields are copied.
            if (serverIpDataProvider != null && serverIpDataProvider.getServerIpLocationData() != null) {
                ServerIpLocationDataModel dataModel = serverIpDataProvider.getServerIpLocationData();
                latitude = dataModel.latitude;
                longitude = dataModel.longitude;
                cityName = dataModel.cityName;
                provinceName = dataModel.provinceName;
                countryName = dataModel.countryName;
                isOversea = dataModel.isOversea;
            } else {
                throw new RuntimeException("ServerIP not init! or locationData is null!");
            }

        }

        @Override
        public String getPath() {
            return "12378/getserveripv2.json";
        }
    }

    /**
     * A new callback gets cached data at once, from memory or preferences, in addition to later
     * fetch results.
     */
    public void addServerIPConfigCallback(ServerIPConfigCallBack notify) {
        serverIPConfigCallBacks.add(notify);
        //如无其他networkServerip数据更新，尝试通过本地配置回到接口
        ConcurrentHashMap<String, List<SeverIPDetailModel>> cachedMaps = restoreServerIPConfigData();
        // Skipped when nothing is cached anywhere, so a first-run registration waits for a fetch.
        if (cachedMaps != null && cachedMaps.size() > 0)
            notify.onSeveripConfigSuccess(isoversea, cachedMaps);
    }


    public void removeServerIPConfigCallback(ServerIPConfigCallBack notify) {
        serverIPConfigCallBacks.remove(notify);
    }

    /**
     * 如果存在返回ip
     */
    public ArrayList<SeverIPDetailModel> serverIPArrayWithCategory(String category) {
        restoreServerIPConfigData();
        if (cachedServerIPMap != null && cachedServerIPMap.size() > 0) {
            ArrayList<SeverIPDetailModel> resArray = new ArrayList<>();
            List<SeverIPDetailModel> valideIPList = cachedServerIPMap.get(category);
            if (valideIPList != null && valideIPList.size() > 0) {
                resArray.addAll(valideIPList);
            }
            return resArray;
        } else {
            return null;
        }
    }


    public interface ServerIPConfigCallBack {
        void onSeveripConfigSuccess(int oversea, Map<String, List<SeverIPDetailModel>> buVendorIPDic);
    }

    public static class SeverIPDetailModel {
        //基本信息
        public String ipName;
        public String ip;
        public String ipType;
        public double score;
    }

    public static class SeverIPItemModel {
        public String buName;
        public String buCNName;
        public List<SeverIPDetailModel> valideIPList;
    }


    /**
     * Entries with an empty category name or a null IP list are skipped; a null input leaves the
     * map unchanged.
     */
    private void initCacheMaps(ArrayList<SeverIPItemModel> itemDTOS) {
        if (itemDTOS == null) {
            return;
        }
        for (int i = 0; i < itemDTOS.size(); i++) {
            SeverIPItemModel serverIPItemDTO = itemDTOS.get(i); //返回的详细IP信息
            String buName = serverIPItemDTO.buName;
            if (!TextUtils.isEmpty(buName) && serverIPItemDTO.valideIPList != null) {
                cachedServerIPMap.put(buName, serverIPItemDTO.valideIPList);
            }
        }
    }

    /*
           缓存serverconfig信息
     */
    private void storeServerIPConfigData(String serverIPData, int overseaFlag) {
        SharedPreferences.Editor editor = serverIPSP.edit();
        // Overwrites the previous JSON, and the oversea flag is stored as a long; apply() commits
        // without waiting for the write.
        editor.remove(kServerIPConfigCacheKey);
        editor.putString(kServerIPConfigCacheKey, serverIPData);
        editor.putLong(kServerIPConfigOverseaKey, overseaFlag);
        editor.apply();
    }

    /*
      恢复保存的serverconfig信息
    */
    private ConcurrentHashMap<String, List<SeverIPDetailModel>> restoreServerIPConfigData() {
        // Memory wins; preferences are read only when the map is empty, and only then is isoversea
        // reloaded.
        if (cachedServerIPMap != null && cachedServerIPMap.size() > 0) {
            return cachedServerIPMap;
        }
        String cachedInfo = serverIPSP.getString(kServerIPConfigCacheKey, "");
        isoversea = (int) serverIPSP.getLong(kServerIPConfigOverseaKey, 0);
        if (TextUtils.isEmpty(cachedInfo)) {
            // Nothing stored yields null, not an empty map.
            return null;
        } else {
            ArrayList<SeverIPItemModel> severIPConfigDTOList = (ArrayList<SeverIPItemModel>) JSON.parseArray(cachedInfo, SeverIPItemModel.class);
            // If every stored entry is filtered out, the returned map is empty rather than null.
            initCacheMaps(severIPConfigDTOList);
            return cachedServerIPMap;
        }
    }

    private boolean isValidTimeInterval() {
        if (StringUtil.emptyOrNull(lastReqTimeStamp))
            return true;
        String curTimeStamp = DateUtil.getCurrentTime();
        // The difference is divided by 1000 to get seconds; the absolute value means a clock moved
        // backwards also has to pass 300 seconds.
        long second = DateUtil.compareDateStringByLevel(curTimeStamp, lastReqTimeStamp, 5) / 1000;
        long absvalue = Math.abs(second);
        // Example: 299 seconds since the last response refuses the fetch; 300 allows it.
        if (absvalue >= intervalTime) {
            return true;
        } else {
            return false;
        }
    }

    public interface ServerIpDataProvider {
        ServerIpLocationDataModel getServerIpLocationData();
    }

    /**
     * Location data copied into the request's fields when it is built.
     */
    public static class ServerIpLocationDataModel {
        public double latitude;
        public double longitude;
        public String provinceName;
        public String countryName;
        public String cityName;
        public boolean isOversea;
    }
}
