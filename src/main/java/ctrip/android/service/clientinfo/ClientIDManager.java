/*
 * Obtains a client id for an app id. When a valid id is already stored, it returns that id;
 * otherwise it requests one from the server. A non-empty server id is persisted through ClientID
 * and passed to the caller's onSuccess. An empty id or a transport error ends in onFailed.
 */
package ctrip.android.service.clientinfo;

import android.content.Context;
import android.text.TextUtils;

import ctrip.android.httpv2.CTHTTPCallback;
import ctrip.android.httpv2.CTHTTPClient;
import ctrip.android.httpv2.CTHTTPError;
import ctrip.android.httpv2.CTHTTPRequest;
import ctrip.android.httpv2.CTHTTPResponse;
import ctrip.foundation.ProguardKeep;
import ctrip.foundation.config.AppInfoConfig;
import ctrip.foundation.util.LogUtil;

public class ClientIDManager
{

    /**
     * Written on each call and on each successful response; not read within this class.
     */
    private static String APP_ID;
    private static String CLIENT_ID;




    @ProguardKeep
    public static class GetClientIdRequest{
        public String appId;
        public String platformCode;
        public String deviceId;//机器唯一标识id
        public GetClientIdRequest(String appId){
            // Fixed platform code "2"; deviceId comes from the app configuration at construction
            // time.
            this.platformCode = "2";
            this.deviceId = AppInfoConfig.getDeviceId();
            this.appId = appId;
        }

        public String getPath()
        {
            return "12538/createclientid.json";
        }
    }

    @ProguardKeep
    public static class GetClientIdResponse{
        public String clientId;
    }


    public interface OnGetClientResult
    {
        void onSuccess(String clientId);

        void onFailed();
    }

    public static void sendCreateClientId(final Context context,final String id,final OnGetClientResult OnGetClientResult)
    {
        // Delegates with ignoreLocalClientID false, so a valid stored id short-circuits the
        // request.
        sendCreateClientID(context,id,OnGetClientResult,false);
    }
    /**
     * 发送获取ClientID请求
     *
     * @param context
     */
    public static void sendCreateClientID(final Context context,final String id, final OnGetClientResult result,
            final boolean ignoreLocalClientID)
    {

        APP_ID = id;


        // The shortcut needs a non-null result; with a null result a request is sent even when a
        // valid id is stored.
        if (!ignoreLocalClientID && ClientID.isClientIDValid() && result != null) {
            result.onSuccess(ClientID.getClientID());
            return;
        }

        GetClientIdRequest postData = new GetClientIdRequest(id);

        CTHTTPRequest<GetClientIdResponse> request = CTHTTPRequest.buildHTTPRequest(postData.getPath(), postData, GetClientIdResponse.class);

        CTHTTPClient.getInstance().sendRequest(request, new CTHTTPCallback<GetClientIdResponse>() {
            /**
             * 收到服务端返回
             *
             */
            @Override
            public void onResponse(CTHTTPResponse<GetClientIdResponse> response) {
                if (TextUtils.isEmpty(response.responseBean.clientId))
                {

                    LogUtil.d("get client id from server client id empty");

                    if(result != null){
                        result.onFailed();
                    }

                }
                else
                {

                    CLIENT_ID = response.responseBean.clientId;
                    LogUtil.d("get client id from server success");

                    // Saving goes through ClientID.saveClientID, which drops ids shorter than 20
                    // characters or with '0' as tenth character, yet onSuccess below receives the
                    // server value either way.
                    if (context != null)
                    {
                        ClientID.saveClientID(CLIENT_ID);
                    }

                    if(result != null){
                        result.onSuccess(response.responseBean.clientId);
                    }
                }
            }

            /**
             * 获取ClientID失败
             */
            @Override
            public void onError(CTHTTPError error) {
                LogUtil.d("get client id from server failed");
                if(result != null){
                    result.onFailed();
                }
            }

        });
    }

}
