package com.huawei.hms.support.api.push;

import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;

/**
 * Stand-in for Huawei HMS 2.x (not served by any registry): the push API of a connected client.
 */
public interface HuaweiPushApi {
    PendingResult<TokenResult> getToken(HuaweiApiClient client);
}
