/*
 * Keeps one process-wide map of string cookies exchanged with the server as Extention key/value
 * pairs and persists it as a JSON array in SharedPreferences. The singleton reads the tcp-head
 * switch from CommConfig and loads saved cookies when it is constructed, so the switch provider
 * must be set first. Outgoing requests take getCookieToExtentions, which adds page ids from the
 * UBT agent and the sub-environment. Responses flow into UpdateCookiesOrNot. Any change to the map
 * rewrites the whole stored JSON.
 */
package ctrip.business.comm;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import ctrip.business.model.header.Extention;
import ctrip.foundation.FoundationContextHolder;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CookieManager {
    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile CookieManager instance = null;
    /**
     * Only the key set is consulted. These keys are never copied from the stored map into outgoing
     * extensions and never accepted from responses. pageId, vid, pvid, sid and subEnv are added
     * fresh by getCookieToExtentions instead.
     */
    private static final Map<String, String> internalCookieKeys = new HashMap<String, String>() {
        {
            put("pageId", "pageId");
            put("vid", "vid");
            put("sid", "sid");
            put("pvid", "pvid");
            put("x-service-call", "x-service-call");
            put("market_awake_data", "market_awake_data");
            put("subEnv", "subEnv");
        }
    };
    /**
     * UpdateCookiesOrNot ignores incoming keys that start with one of these prefixes.
     */
    private static final List<String> appPrefixes = new ArrayList<String>() {
        {
            add("flt_app");
            add("htl_app");
        }
    };

    /**
     * Keys with these prefixes can be stored but are skipped by getCookieToExtentions. For
     * example, an incoming "flt_srv_x" is kept but never sent back.
     */
    private static final List<String> servicePrefixes = new ArrayList<String>() {
        {
            add("flt_srv");
            add("htl_srv");
        }
    };


    /**
     * Initialised from the switch provider in the constructor. volatile so a change made through
     * setTcpHeadEnable on one thread is visible to readers on other threads.
     */
    private volatile boolean tcpHeadEnable = true;
    /**
     * A concurrent map, so iteration in getCookieToExtentions and saveCookies tolerates puts from
     * other threads. It cannot hold null keys or null values.
     */
    private ConcurrentHashMap<String, String> cookies = new ConcurrentHashMap<String, String>();

    /**
     * Loading failures are logged rather than thrown, which can leave the map empty or only partly
     * filled.
     */
    private CookieManager() {
        loadTcpHeadSwitch();
        loadCookies();
    }

    public static CookieManager getInstance() {
        if (instance == null) {
            synchronized (CookieManager.class) {
                if (instance == null) {
                    instance = new CookieManager();
                }

            }
        }
        return instance;
    }

    public String getCookieValue(String key) {
        if (key != null) {
            return cookies.get(key);
        }

        return null;
    }

    /**
     * Skips the put and the storage write when the value is unchanged.
     */
    public void setCookie(String key, String value) {
        if (key == null || value == null) {
            return;
        }

        String originValue = cookies.get(key);
        if (value == null || !value.equals(originValue)) {
            cookies.put(key, value);
            saveCookies();
        }
    }

    /**
     * Writes storage only if the key was present.
     */
    public void removeCookie(String key) {
        if (key != null) {
            String curVal = cookies.get(key);
            if (curVal != null) {
                cookies.remove(key);
                saveCookies();
            }

        }
    }

    /**
     * Builds the list in three parts: filtered stored cookies, then page ids, then subEnv.
     * Internal keys are filtered out of the stored map, so a stored pageId never duplicates the
     * one taken from the agent.
     */
    public ArrayList<Extention> getCookieToExtentions() {

        ArrayList<Extention> arrayList = new ArrayList<Extention>();
        Iterator<Map.Entry<String, String>> iterator = cookies.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<String, String> item = iterator.next();
            if (!internalCookieKeys.containsKey(item.getKey()) && !isServiceCookie(item.getKey())) {
                Extention mKeyValuePair = new Extention();
                mKeyValuePair.Key = item.getKey();
                mKeyValuePair.Value = item.getValue();

                arrayList.add(mKeyValuePair);
            }
        }

        List<Extention> pageExtentions = getPageExtentions();
        if (pageExtentions != null) {
            arrayList.addAll(pageExtentions);
        }

        String subEnv = getSubEnv();
        if (subEnv != null && subEnv.length() > 0) {
            Extention subEnvEx = new Extention();
            subEnvEx.Key = "subEnv";
            subEnvEx.Value = subEnv;
            arrayList.add(subEnvEx);
            Log.d("subEnv", subEnv);
        }

        return arrayList;
    }

    /**
     * Unlike getCookieToExtentions, this includes every stored cookie, internal and
     * service-prefixed ones too, as one JSON object keyed by cookie name.
     */
    public String getJsonExtentions() {

        return new JSONObject(cookies).toString();
    }

    /**
     * Incoming pairs that are neither internal nor app-prefixed are stored. A key containing
     * "_srv_session_" is renamed in place on the list item first, so "htl_srv_session_id" becomes
     * "htl_app_session_id". That key is then sent out, because it no longer has a service prefix.
     * The map is saved once at the end, and only if some value changed.
     */
    public void UpdateCookiesOrNot(ArrayList<Extention> list) {
        if (list != null) {
            boolean needSaveCookie = false;
            for (Extention item : list) {
                if (!internalCookieKeys.containsKey(item.Key) && !isAppCookie(item.Key)) {

                    if (item.Key != null && item.Key.contains("_srv_session_")) {
                        item.Key = item.Key.replace("_srv_session_", "_app_session_");
                    }

                    String orginValue = cookies.get(item.Key);
                    // Skips identical values so that an unchanged response causes no write.
                    if(orginValue != null && orginValue.equals(item.Value))
                        continue;

                    needSaveCookie = true;
                    cookies.put(item.Key, item.Value);
                }
            }

            if (needSaveCookie) {
                saveCookies();
            }
        }
    }

    public void setTcpHeadEnable(boolean enable) {
        this.tcpHeadEnable = enable;
    }

    public boolean getTcpHeadEnable() {
        return this.tcpHeadEnable;
    }

    private String getSubEnv() {
        return CommConfig.getInstance().getSotpTestConfig().getSubEnv();
    }

    private void loadTcpHeadSwitch() {
        this.tcpHeadEnable = CommConfig.getInstance().getSOTPSwitchProvider().isTcpHeadV6Enable();
    }

    /**
     * Expects the array format written by saveCookies: objects with string "key" and "value"
     * fields. Entries with an empty key or value are dropped. A malformed entry stops the load but
     * keeps the entries already read.
     */
    private void loadCookies() {

        try {
            String cookiesJson = loadCookie();
            if (cookiesJson == null || cookiesJson.length() <= 0) {
                return;
            }
            JSONArray cookiesJsonArray = new JSONArray(cookiesJson);

            for (int i = 0; i < cookiesJsonArray.length(); ++i) {
                JSONObject jsonObject = cookiesJsonArray.getJSONObject(i);
                String k = jsonObject.getString("key");
                String v = jsonObject.getString("value");
                if (k.length() > 0 && v.length() > 0) {
                    cookies.put(k, v);
                }
            }
        } catch (Exception ex) {
            Log.e("CookieManager-Load", ex.toString());
        }

    }

    /**
     * synchronized so snapshots are built and written one at a time. Each call serialises the
     * whole map and overwrites the previous JSON.
     */
    private synchronized void saveCookies() {

        try {
            JSONArray jsonArray = new JSONArray();

            Iterator<Map.Entry<String, String>> iterator = cookies.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> item = iterator.next();

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("key", item.getKey());
                jsonObject.put("value", item.getValue());

                jsonArray.put(jsonObject);
            }

            saveCookie(jsonArray.toString());
        } catch (Exception ex) {
            Log.e("CookieManager-Save", ex.toString());
        }
    }

    /**
     * Reads the current page from the UBT agent by reflection. Its page, vid, pvid and sid entries
     * become pageId, vid, pvid and sid pairs, and null or empty entries are skipped. Any failure
     * returns the pairs collected so far, which may be none.
     */
    private List<Extention> getPageExtentions() {
        List<Extention> array = new ArrayList<>();
        try {
            Class<?> agentClass = Class.forName("com.ctrip.ubt.mobile.UBTMobileAgent");
            Method getInstance = agentClass.getMethod("getInstance");
            Object agent = getInstance.invoke(agentClass);

            Method getCurrentPage = agentClass.getMethod("getCurrentPage");
            Map<String, String> pageInfo = (Map<String, String>) getCurrentPage.invoke(agent);
            if (pageInfo == null) {
                return array;
            }

            String pageId = pageInfo.get("page");
            if (pageId != null && pageId.length() > 0) {
                Extention pageKeyExtention = new Extention();
                pageKeyExtention.Key = "pageId";
                pageKeyExtention.Value = pageId;
                array.add(pageKeyExtention);
            }
            String vid = pageInfo.get("vid");
            if (vid != null && vid.length() > 0) {
                Extention vidExtention = new Extention();
                vidExtention.Key = "vid";
                vidExtention.Value = vid;
                array.add(vidExtention);
            }
            String pvid = pageInfo.get("pvid");
            if (pvid != null && pvid.length() > 0) {
                Extention pvidExtention = new Extention();
                pvidExtention.Key = "pvid";
                pvidExtention.Value = pvid;
                array.add(pvidExtention);
            }
            String sid = pageInfo.get("sid");
            if (sid != null && sid.length() > 0) {
                Extention sidExtention = new Extention();
                sidExtention.Key = "sid";
                sidExtention.Value = sid;
                array.add(sidExtention);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return array;

    }

    /**
     * Returns the value of the last x-service-call pair, or an empty string when the list is null
     * or has no such pair.
     */
    public String getGatewayTime(ArrayList<Extention> array) {
        String x_gateway_call = "";
        if (array != null) {
            for (Extention ext : array) {
                if ("x-service-call".equals(ext.Key)) {
                    x_gateway_call = ext.Value;
                }
            }
        }
        return x_gateway_call;
    }

    // 通知服务端app外部被唤醒的数据
    public void trackMarketData(ArrayList<Extention> cookies) {
        // The provider is optional. With none set, or when it returns null, the list is unchanged.
        // Otherwise the passed list must be non-null and mutable.
        String awakeData = null;
        if (CommConfig.getInstance().getSotpParamsProvider() == null) {
            awakeData = null;
        } else {
            awakeData = CommConfig.getInstance().getSotpParamsProvider().getAwakeData();
        }


        if (awakeData != null) {
            Extention keyValuePair = new Extention();
            keyValuePair.Key = "market_awake_data";
            keyValuePair.Value = awakeData;

            cookies.add(keyValuePair);
        }

    }

    private boolean isAppCookie(String key) {
        if (key != null) {

            for (String prefix : appPrefixes) {
                if (key.startsWith(prefix)) {
                    return true;
                }
            }
        }

        return false;
    }

    private boolean isServiceCookie(String key) {
        if (key != null) {
            for (String prefix : servicePrefixes) {
                if (key.startsWith(prefix)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Missing storage yields the default value, which loadCookies treats as having no content.
     */
    public String loadCookie() {
        SharedPreferences sharedPreferences = FoundationContextHolder.getContext().getSharedPreferences("comm_businessCookieKey", Context.MODE_PRIVATE);
        return sharedPreferences.getString("comm_businessCookieJsonKey", "");
    }

    /**
     * commit writes synchronously, so every cookie change performs disk I/O on the calling thread.
     */
    public void saveCookie(String json) {
        SharedPreferences sharedPreferences = FoundationContextHolder.getContext().getSharedPreferences("comm_businessCookieKey", Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("comm_businessCookieJsonKey", json).commit();
    }
}
