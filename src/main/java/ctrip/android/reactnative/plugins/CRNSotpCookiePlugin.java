/*
 * Moves SOTP cookies between JavaScript and CookieManager as lists of Extention key/value pairs.
 * Reading flattens the list into a string map keyed by Key. Writing builds the list from every key
 * of the incoming map and hands it to UpdateCookiesOrNot. Both report through
 * CRNPluginManager.gotoCallback, using fixed method names rather than the passed function name.
 */
package ctrip.android.reactnative.plugins;

import android.app.Activity;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.WritableNativeMap;

import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.business.comm.CookieManager;
import ctrip.business.model.header.Extention;
import ctrip.foundation.util.LogUtil;

import java.util.ArrayList;

/**
 * sotp cookie，set或者get时，cookie以Extension方式。
 */
public class CRNSotpCookiePlugin implements CRNPlugin {


    @Override
    public String getPluginName() {
        return "SOTPCookie";
    }


    /**
     * 从cookie池读取Extension列表，逐个以Key为名写入结果map返回。
     */
    @CRNPluginMethod(value = "getSOTPCookie")
    public void getSOTPCookie(Activity activity, String function, ReadableMap jsonObject, Callback callback) {
        try {
            ArrayList<Extention> extentions = CookieManager.getInstance().getCookieToExtentions();
            WritableNativeMap resultMap = new WritableNativeMap();
            // A null or empty list still yields a success callback with an empty map; if two
            // entries share a Key, the later value overwrites the earlier one.
            if (extentions != null && extentions.size() > 0) {
                for (Extention extention : extentions) {
                    resultMap.putString(extention.Key, extention.Value);
                }
            }
            // Any exception while reading or building the map turns into a failed result instead
            // of propagating to the caller.
            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap("getSOTPCookie"), resultMap);
        } catch (Exception e) {
            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap("getSOTPCookie",
                    "error when parse cookie extension"));
        }
    }


    /**
     * Builds one Extention per key in the map, reading each value as a string. A key whose value
     * can't be read is logged and skipped, so the other keys are still saved. A null map throws
     * inside the outer try and reports a failed result.
     */
    @CRNPluginMethod(value = "setSOTPCookie")
    public void setSOTPCookie(Activity c, String function, ReadableMap jsonObject, Callback callback) {

        try {
            ReadableMapKeySetIterator keySetIterator = jsonObject.keySetIterator();
            ArrayList<Extention> list = new ArrayList<>();

            while (keySetIterator.hasNextKey()) {
                try {
                    String name = keySetIterator.nextKey();
                    String value = jsonObject.getString(name);
                    Extention extention = new Extention();
                    extention.Key = name;
                    extention.Value = value;
                    list.add(extention);
                } catch (Exception e) {
                    LogUtil.e("error when parse key,value", e);
                }
            }
            CookieManager.getInstance().UpdateCookiesOrNot(list);
            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap("setSOTPCookie"));
        } catch (Exception e) {
            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap("setSOTPCookie",
                    "error when update cookie extension"));
        }

    }
}
