/*
 * Reports a device profile to the server. initDeviceInfo fills a request with device identifiers,
 * the app version, push tokens, notification state, source id, locale and optional extension data,
 * and uploadDeviceProfile posts it. The caller hears onSuccess only when the server's resultCode
 * is 1. Any other code, or a transport error, calls onFailed.
 */
package ctrip.android.service.clientinfo;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.support.v4.app.NotificationManagerCompat;

import ctrip.android.httpv2.CTHTTPCallback;
import ctrip.android.httpv2.CTHTTPClient;
import ctrip.android.httpv2.CTHTTPError;
import ctrip.android.httpv2.CTHTTPRequest;
import ctrip.android.httpv2.CTHTTPResponse;
import ctrip.foundation.FoundationLibConfig;
import ctrip.foundation.ProguardKeep;
import ctrip.foundation.config.AppInfoConfig;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.JsonUtils;
import ctrip.foundation.util.LogUtil;

import java.util.Map;

public class DeviceProfileManager
{

    /**
     * Set to the app id of each upload call; not read within this class.
     */
    private static String APP_ID;
    private static String CLIENT_ID;



    /**
     * 上报设备信息接口
     */
    @ProguardKeep
    public static class SendDeviceInfoRequest
    {
        public String appId;
        public int platform = 2;//固定2 Android
        public String openUUID = "";//暂时不使用
        public String iMEI = DeviceUtil.getTelePhoneIMEI();//设备ID
        public String mAC = DeviceUtil.getMac();//公用方法
        public String vendor = DeviceUtil.getDeviceBrand();//公用方法
        public String oS = "android";//android
        public String oSVersion = DeviceUtil.getSDKVersionInt() + "";//公用方法
        public String deviceType = DeviceUtil.getDeviceModel();//公用方法
        public String deviceName = DeviceUtil.getProductName();//公用方法
        public String iDFA = "";//设备广告ID
        public String clientId = "";//getClientID方法
        public String token = "";//Push令牌
        public String sourceId = "";//请填入sourceID
        public String appVersion = "";//包版本号
        public String androidId = DeviceUtil.getAndroidID();//Android ID
        public int pushSwitch = 1;//通知开关
        public int marketPushSwitch = 1;//一直为1
        public int appPushSwitch = 1;//一直为1
        public String fcmToken = "";
        public int fcmStatus = 1;
        public String deviceId = AppInfoConfig.getDeviceId();

        public String locale;

        /**
         * Null when no extension map is given; otherwise the map serialized as JSON.
         */
        public String extension;

        public SendDeviceInfoRequest(String appId)
        {
            this.appId = appId;
        }

        public String getPath()
        {
            return "12538/uploadDeviceProfile.json";
        }

    }

    @ProguardKeep
    public static class SendDeviceInfoResponse
    {
        public int resultCode;
    }

    public interface OnSendDeviceInfoResult
    {
        void onSuccess();

        void onFailed();
    }

    /**
     * 上报设备信息
     *
     * @param context
     */
    public static void uploadDeviceProfile(final Context context, String appId, Map<String, Object> innerExtension, final OnSendDeviceInfoResult result)
    {
        // The request is built on the calling thread, so the device lookups and the PackageManager
        // query run there before sending.
        APP_ID = appId;

        SendDeviceInfoRequest request = initDeviceInfo(context, appId, innerExtension);

        CTHTTPRequest<SendDeviceInfoResponse> hotelOrderRequest = CTHTTPRequest.buildHTTPRequest(request.getPath(), request, SendDeviceInfoResponse.class);
        CTHTTPClient.getInstance().sendRequest(hotelOrderRequest, new CTHTTPCallback<SendDeviceInfoResponse>() {
            /**
             * 收到服务端返回
             *
             */

            @Override
            public void onResponse(CTHTTPResponse<SendDeviceInfoResponse> response) {
                // Only resultCode 1 counts as success; 0 or any other code calls onFailed.
                if (response.responseBean.resultCode == 1) {
                    LogUtil.d("send device info success");
                    if (result != null) {
                        result.onSuccess();

                    }
                } else {
                    LogUtil.d("send device info failed");
                    if (result != null) {
                        result.onFailed();
                    }
                }
            }

            /**
             * 上报设备信息失败
             */
            @Override
            public void onError(CTHTTPError error) {
                if (result != null) {
                    result.onFailed();
                }
                LogUtil.d("send device info failed");
            }
        });
    }

    private static SendDeviceInfoRequest initDeviceInfo(Context context, String appId, Map<String, Object> innerExtension) {
        SendDeviceInfoRequest request = new SendDeviceInfoRequest(appId);
        request.appId = appId;
        request.clientId = ClientID.getClientID();
        request.iMEI = DeviceUtil.getTelePhoneIMEI();
        request.androidId = (DeviceUtil.getAndroidID());

        request.appVersion = getVersionName(context);
        request.token = getToken(context);
        request.fcmToken = getFcmToken(context);

        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        // 1 when notifications are enabled for the app, 0 when they are turned off.
        request.pushSwitch = manager.areNotificationsEnabled()? 1:0;
        request.sourceId = AppInfoConfig.getSourceId();

        // Locale comes from the base-info provider, which must be configured before the first
        // upload.
        request.locale = FoundationLibConfig.getBaseInfoProvider().getLocale();
        if (innerExtension != null) {
            request.extension = JsonUtils.toJson(innerExtension);
        }

        return request;
    }




    private static String getToken(Context context)
    {
        // The context argument is unused; the token comes from the base-info provider, as does the
        // FCM token below.
        return FoundationLibConfig.getBaseInfoProvider().getPushToken();
    }

    private static String getFcmToken(Context context)
    {
        return FoundationLibConfig.getBaseInfoProvider().getFcmPushToken();
    }

    private static String getVersionName(Context context)
    {
        try
        {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Removes "ctch1" from a version name that ends with it, so "8.5.0ctch1" becomes
            // "8.5.0"; other names pass through unchanged.
            return packageInfo.versionName.endsWith("ctch1") ? packageInfo.versionName.replace("ctch1", "")
                    : packageInfo.versionName;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Null when the package lookup throws, which leaves appVersion null in the request.
        return null;
    }

}
