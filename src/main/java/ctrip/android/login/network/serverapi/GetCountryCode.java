package ctrip.android.login.network.serverapi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The country calling codes of the login module's picker.
 */
public class GetCountryCode {

    /** One country: its calling code, its shown name and whether SMS reaches it (1). */
    public static class CountryCodeInfoModel {
        public int code;
        public String cn;
        public int open;

        public JSONObject toJSONString(CountryCodeInfoModel model) {
            JSONObject json = new JSONObject();
            try {
                json.put("countryCode", model.code);
                json.put("showName", model.cn);
                json.put("needSMS", model.open);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }
    }
}
