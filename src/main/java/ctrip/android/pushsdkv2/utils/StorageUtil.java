/*
 * Keeps the vendor push token and the Google push token in one private SharedPreferences file
 * under separate keys, and announces every save. savePushToken picks the key from the type, writes
 * with commit, then broadcasts the token to this package with a "Google" or "Brand" label. The
 * getters return an empty string until a token of that kind has been saved.
 */
package ctrip.android.pushsdkv2.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class StorageUtil {

    private final static String PUSHSDK_V2_KEY = "com_pushsdk_v2_key";
    private final static String TOKEN_KEY = "token_key";
    private final static String GOOGLE_TOKEN_KEY = "google_token_key";
    private final static String TURN_OFF_KEY = "turn_off_key";

    public static String getPushToken(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PUSHSDK_V2_KEY, Context.MODE_PRIVATE);
        return preferences.getString(TOKEN_KEY, "");
    }
    public static String getGooglePushToken(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PUSHSDK_V2_KEY, Context.MODE_PRIVATE);
        return preferences.getString(GOOGLE_TOKEN_KEY, "");
    }
    public static void savePushToken(Context context, String token,String type) {
        String vtype = "Brand";
        // The match ignores case. Any other type, including null, is stored as the vendor token
        // and labelled "Brand".
        if ("GL_".equalsIgnoreCase(type)) {
            SharedPreferences preferences = context.getSharedPreferences(PUSHSDK_V2_KEY, Context.MODE_PRIVATE);
            // commit writes synchronously, so the value is persisted before the broadcast below
            // goes out.
            preferences.edit().putString(GOOGLE_TOKEN_KEY, token).commit();
            vtype = "Google";
        }else{
            SharedPreferences preferences = context.getSharedPreferences(PUSHSDK_V2_KEY, Context.MODE_PRIVATE);
            preferences.edit().putString(TOKEN_KEY, token).commit();
        }
        Intent intent = new Intent();
        intent.setPackage(context.getPackageName());
        intent.setAction("ctrip.android.view.pushsdkv2.TOKEN");
        intent.putExtra("token", token);
        intent.putExtra("type", vtype);
        context.sendBroadcast(intent);
    }
}
