/*
 * Registers the `User` bridge plugin, whose login-related methods mostly just report an empty
 * implementation. `slideCheck` forwards its options to the `loginUI/slideCheck` bus call and, when
 * that call answers, returns its outcome to the script. `finishedLogin` builds a
 * `LoginUserInfoViewModel` from the script's `userInfo` map and stores it as the logged-in user.
 * It also rewrites the login session flags, notifies the login modules and broadcasts a login
 * action before reporting success. The private parsers read each field under a short key first and
 * fall back to an older long key.
 */
package ctrip.common.crn;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;

import ctrip.android.basebusiness.sotp.models.BasicItemSettingModel;
import ctrip.android.bus.Bus;
import ctrip.android.bus.BusObject;
import ctrip.android.login.CtripLoginManager;
import ctrip.android.login.provider.LoginUserInfoViewModel;
import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.android.reactnative.plugins.CRNPlugin;
import ctrip.android.reactnative.plugins.CRNPluginMethod;
import ctrip.crn.utils.ReactNativeJson;
import ctrip.foundation.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CRNUserPlugin implements CRNPlugin {

    @Override
    public String getPluginName() {
        return "User";
    }

    @CRNPluginMethod("userLogin")
    public void userLogin(final Activity currentActivity,
                                      final String methodName,final ReadableMap params,
                                      final Callback callback) {
        CRNPluginHelper.reportEmptyImpl(methodName);
    }

    @CRNPluginMethod("getUserInfo")
    public void getUserInfo(final Activity currentActivity,
                                      final String methodName,final ReadableMap params,
                                      final Callback callback) {
        CRNPluginHelper.reportEmptyImpl(methodName);
    }

    @CRNPluginMethod("checkRealName")
    public void checkRealName(final Activity currentActivity,
                                      final String methodName, final ReadableMap params,
                                      final Callback callback) {
        CRNPluginHelper.reportEmptyImpl(methodName);
    }

    @CRNPluginMethod("slideCheck")
    public void slideCheck(final Activity currentActivity,
      final String methodName, final ReadableMap params,
      final Callback callback) {
        // Defaults used when a key is absent: no loading indicator, and a null app id and business
        // site.
        boolean isShowLoading = false;
        String appId = null;
        String businessSite = null;
        if (params.hasKey("isShowLoading")) {
            isShowLoading = params.getBoolean("isShowLoading");
        }
        if (params.hasKey("appid")) {
            appId = params.getString("appid");
        }

        if (params.hasKey("businessSite")) {
            businessSite = params.getString("businessSite");
        }
        // The bus call is asynchronous; the script callback fires from the listener, after this
        // method has returned.
        Bus.asyncCallData(currentActivity,
                "loginUI/slideCheck", new BusObject.AsyncCallResultListener() {
                    @Override
                    public void asyncCallResult(String pipeLineName, Object... objects) {
                        JSONObject result = new JSONObject();
                        try {
                            // The pipeline name goes under `result`, then up to two extra values
                            // become `token` and `rid`; the length checks keep a reply with fewer
                            // values from indexing past the array.
                            result.put("result", pipeLineName);
                            if (objects.length > 0) {
                                result.put("token", objects[0]);
                            }
                            if (objects.length > 1) {
                                result.put("rid", objects[1]);
                            }
                        } catch (Exception ex) {
                            // A failed put is only logged; the callback still fires with whatever
                            // fields were added.
                            LogUtil.e("error when put data", ex);
                        }

                        // The status map is built as success whatever the pipeline reported, so
                        // the script must read `result` to learn the outcome.
                        CRNPluginManager.gotoCallback(callback,
                                CRNPluginManager.buildSuccessMap(methodName), ReactNativeJson.convertJsonToMap(result));
                    }
                }, isShowLoading,
                appId, businessSite);
    }

    @CRNPluginMethod("bindWechat")
    public void bindWechat(final Activity currentActivity,
                                     final String methodName, final ReadableMap params,
                                     final Callback callback) {
        CRNPluginHelper.reportEmptyImpl(methodName);
    }

    @CRNPluginMethod("nonMemberUserLogin")
    public void nonMemberUserLogin(final Activity currentActivity,
                                     final String methodName, final ReadableMap params,
                                     final Callback callback) {
        CRNPluginHelper.reportEmptyImpl(methodName);
    }

    @CRNPluginMethod("finishedLogin")
    public void finishedLogin(final Activity currentActivity,
                                     final String methodName, final ReadableMap params,
                                     final Callback callback) {
        JSONObject userInfoJson = ReactNativeJson.convertMapToJson(params.getMap("userInfo"));

        LoginUserInfoViewModel loginUserInfoViewModel = new LoginUserInfoViewModel();
        // Each field prefers the short key; for example, with both `uid` and `UserID` present,
        // `uid` wins. With neither key present a string field becomes an empty string and a number
        // becomes 0.
        loginUserInfoViewModel.userID = stringParserForUserObject(userInfoJson, "uid", "UserID");
        loginUserInfoViewModel.userName = stringParserForUserObject(userInfoJson, "uname", "UserName");
        loginUserInfoViewModel.mobilephone = stringParserForUserObject(userInfoJson, "phone", "Mobilephone");
        loginUserInfoViewModel.bindedMobilePhone = stringParserForUserObject(userInfoJson, "bindedphone", "BindedMobilePhone");
        loginUserInfoViewModel.telephone = stringParserForUserObject(userInfoJson, "tel", "Telephone");
        loginUserInfoViewModel.gender = intParserForUserObject(userInfoJson, "gender", "Gender");
        loginUserInfoViewModel.address = stringParserForUserObject(userInfoJson, "addr", "Address");
        loginUserInfoViewModel.postCode = stringParserForUserObject(userInfoJson, "post", "PostCode");
        loginUserInfoViewModel.birthday = stringParserForUserObject(userInfoJson, "birth", "Birthday");
        loginUserInfoViewModel.email = stringParserForUserObject(userInfoJson, "email", "Email");
        loginUserInfoViewModel.experience = intParserForUserObject(userInfoJson, "experience", "Experience");
        loginUserInfoViewModel.vipGrade = intParserForUserObject(userInfoJson, "vipgrade", "VipGrade");
        loginUserInfoViewModel.vipGradeRemark = stringParserForUserObject(userInfoJson, "vipremark", "VipGradeRemark");
        loginUserInfoViewModel.signUpdate = stringParserForUserObject(userInfoJson, "signdate", "SignUpdate");
        loginUserInfoViewModel.authentication = stringParserForUserObject(userInfoJson, "auth", "Authentication");
        loginUserInfoViewModel.nickName = stringParserForUserObject(userInfoJson, "nick", "NickName");
        // Null when neither icon key is present or the value is not a JSON array; in that case
        // `userIconList` is left unset.
        JSONArray userIconListArray = arrayParserForUserObject(userInfoJson, "icons", "UserIconList");
        if (userIconListArray != null) {
            List<BasicItemSettingModel> userIconList = new ArrayList<>();
            for (int i = 0; i < userIconListArray.length(); i++) {
                try {
                    // An element that is not a JSON object throws here; only that element is
                    // dropped and the loop continues with the rest.
                    JSONObject jsonObject = userIconListArray.getJSONObject(i);
                    BasicItemSettingModel basicMode = new BasicItemSettingModel();
                    basicMode.itemValue = stringParserForUserObject(jsonObject, "value", "ItemValue");
                    basicMode.itemType = intParserForUserObject(jsonObject, "type", "ItemType");
                    userIconList.add(basicMode);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            // The cast holds because the list was created as an `ArrayList` above.
            loginUserInfoViewModel.userIconList = (ArrayList<BasicItemSettingModel>) userIconList;
        }

        CtripLoginManager.updateUserModel(loginUserInfoViewModel);

        // Marks the user as logged in and blanks the stored account name, id and password. The
        // overseas, auto-login and save flags are all set to `F`.
        CtripLoginManager.updateLoginStatus(1);
        CtripLoginManager.updateLoginSession("USER_ACCOUNT_NAME", "");
        CtripLoginManager.updateLoginSession("USER_ID", "");
        CtripLoginManager.updateLoginSession("USER_PWD", "");
        CtripLoginManager.updateLoginSession("IS_OVERSEAS", "F");

        CtripLoginManager.updateLoginSession("IS_AUTO_LOGIN", "F");
        CtripLoginManager.updateLoginSession("IS_SAVE_USER_PWD", "F");
        CtripLoginManager.updateLoginSession("IS_SAVE_USER_ID", "F");

        // The login modules are notified only after the user model and session are updated, and
        // the broadcast follows them.
        Bus.callData(currentActivity, "login/handleLoginSuccessResponse", loginUserInfoViewModel);
        Bus.callData(currentActivity, "login/forceloginSuccess");

        currentActivity.sendBroadcast(new Intent("ctrip.android.view.broadcast.action.login"));

        // Success carries no payload; the script gets only the status map.
        CRNPluginManager.gotoCallback(callback,
                CRNPluginManager.buildSuccessMap(methodName), null);
    }



    @CRNPluginMethod("logOutByLoginCheck")
    public void logOutByLoginCheck(final Activity currentActivity,
                                     final String methodName, final ReadableMap params,
                                     final Callback callback) {
        CRNPluginHelper.reportEmptyImpl(methodName);
    }

    /**
     * Checks presence with `has`, so a short key holding an unreadable value still wins and the
     * old key is not consulted.
     */
    private String stringParserForUserObject(@NonNull JSONObject jsonObject, @NonNull String key, @NonNull String oldVerKey) {
        if (jsonObject.has(key)) {
            return jsonObject.optString(key, "");
        } else if (jsonObject.has(oldVerKey)) {
            return jsonObject.optString(oldVerKey, "");
        }
        return "";
    }

    /**
     * `optInt` yields 0 when the stored value cannot be read as a number, just as when both keys
     * are missing.
     */
    private int intParserForUserObject(@NonNull JSONObject jsonObject, @NonNull String key, @NonNull String oldVerKey) {
        if (jsonObject.has(key)) {
            return jsonObject.optInt(key, 0);
        } else if (jsonObject.has(oldVerKey)) {
            return jsonObject.optInt(oldVerKey, 0);
        }
        return 0;
    }

    /**
     * Returns null when neither key exists, or when the chosen key holds something other than an
     * array.
     */
    private static JSONArray arrayParserForUserObject(@NonNull JSONObject jsonObject, @NonNull String key, @NonNull String oldVerKey) {
        if (jsonObject.has(key)) {
            return jsonObject.optJSONArray(key);
        } else if (jsonObject.has(oldVerKey)) {
            return jsonObject.optJSONArray(oldVerKey);
        }
        return null;
    }

}
