/*
 * Opens a country-code picker through the bus route loginUI/selectCountryCode and returns the
 * picked entry to JS. The incoming options seed the picker's model, and the chosen entry is
 * converted to JSON and then to a map for the callback.
 */
package ctrip.common.crn;

import android.app.Activity;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableNativeMap;

import ctrip.android.bus.Bus;
import ctrip.android.login.CtripLoginManager;
import ctrip.android.login.network.serverapi.GetCountryCode;
import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.android.reactnative.plugins.CRNPlugin;
import ctrip.android.reactnative.plugins.CRNPluginMethod;
import ctrip.crn.utils.ReactNativeJson;

import java.util.HashMap;

import org.json.JSONObject;

public class CRNCountryCodePlugin implements CRNPlugin {

    @Override
    public String getPluginName() {
        return "CountryCode";
    }

    @CRNPluginMethod("selectCountryCode")
    public void selectCountryCode(final Activity activity, final String requestId, final ReadableMap options, final Callback callback) {
        // The cast to ReadableNativeMap is what gives access to toHashMap here.
        HashMap<String, Object> dictionary = ((ReadableNativeMap) options).toHashMap();

        // Only a non-empty options map leads to the picker; an empty one sends no callback.
        if (!(dictionary.isEmpty())) {
            GetCountryCode.CountryCodeInfoModel model = new GetCountryCode.CountryCodeInfoModel();
            try {
                // JS numbers arrive as Number, and intValue truncates them. A missing key gives 0
                // for code and open.
                Number value = (Number) dictionary.get("countryCode");
                model.code = (value != null ? value.intValue() : 0);

                String value2 = (String) dictionary.get("showName");
                model.cn = value2;

                Number value3 = (Number) dictionary.get("needSMS");
                model.open = (value3 != null ? value3.intValue() : 0);
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
            Bus.callData(activity, "loginUI/selectCountryCode", model, new CtripLoginManager.CountryCodeSelCallBack() {
                @Override
                public void onItemClick(GetCountryCode.CountryCodeInfoModel select) {
                    // The callback is invoked directly with the success map and the selected entry
                    // converted through JSON.
                    JSONObject params = select.toJSONString(select);
                    callback.invoke(CRNPluginManager.buildSuccessMap(requestId), ReactNativeJson.convertJsonToMap(params));
                }
            });
        }
    }
}
