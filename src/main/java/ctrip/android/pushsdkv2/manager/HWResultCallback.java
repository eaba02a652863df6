/*
 * Receives the result of a Huawei token request and saves the token with HW_PREFIX in front,
 * passing the prefix as the third argument of StorageUtil.savePushToken.
 */
package ctrip.android.pushsdkv2.manager;

import android.text.TextUtils;

import com.huawei.hms.support.api.client.ResultCallback;
import com.huawei.hms.support.api.push.TokenResult;

import ctrip.android.pushsdkv2.PushClient;
import ctrip.android.pushsdkv2.utils.StorageUtil;
import ctrip.foundation.FoundationContextHolder;

/**
 * 华为Push Token的回调，保存带"HW_"前缀的Token
 */
public class HWResultCallback implements ResultCallback<TokenResult>
{
  @Override
  public void onResult(TokenResult result)
  {
    String token = result.getTokenRes().getToken();
    // A null or empty token is dropped, so no value made of the prefix alone is ever saved.
    if (!TextUtils.isEmpty(token))
    {
      StorageUtil.savePushToken(FoundationContextHolder.getContext(), PushClient.HW_PREFIX + token, PushClient.HW_PREFIX);
    }
  }
}
