package com.huawei.hms.support.api.push;

import com.huawei.hms.api.Api;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;
import com.huawei.hms.support.api.entity.push.TokenResp;

import java.util.UUID;

/**
 * Stand-in for Huawei HMS 2.x push (not served by any registry), which stands for Huawei's push
 * server: a connected client gets this app's token, made on the first request and kept for the
 * process; a client that is not connected gets an empty one.
 */
public class HuaweiPush {

    public static final Api PUSH_API = new Api();

    private static String token;

    public static final HuaweiPushApi HuaweiPushApi = new HuaweiPushApi() {
        @Override
        public PendingResult<TokenResult> getToken(HuaweiApiClient client) {
            synchronized (HuaweiPush.class) {
                if (client.isConnected() && token == null) {
                    token = UUID.randomUUID().toString().replace("-", "");
                }
                return new PendingResult<>(new TokenResult(new TokenResp(client.isConnected() ? token : "")));
            }
        }
    };
}
