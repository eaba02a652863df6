/*
 * Takes the broadcast that XMIntentService sends after Meizu registration and saves its "token"
 * extra with MZ_PREFIX in front through StorageUtil.
 */
package ctrip.android.pushsdkv2.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import ctrip.android.pushsdkv2.PushClient;
import ctrip.android.pushsdkv2.utils.StorageUtil;

/**
 * 接收FlyMe的新Token（ctrip.android.view.pushv2.flyme.newtoken），保存带"MZ_"前缀的Token
 */
public class PushEventReceiver extends BroadcastReceiver
{
  public static final String NEW_TOKEN_ACTION = "ctrip.android.view.pushv2.flyme.newtoken";

  @Override
  public void onReceive(Context context, Intent intent)
  {
    String token = intent.getStringExtra("token");
    // Both the matching action and a non-empty token are needed; any other broadcast, or an empty
    // pushId, saves nothing.
    if (NEW_TOKEN_ACTION.equals(intent.getAction()) && !TextUtils.isEmpty(token))
    {
      StorageUtil.savePushToken(context, PushClient.MZ_PREFIX + token, PushClient.MZ_PREFIX);
    }
  }
}
