/*
 * Runs Xiaomi and Meizu push commands on the IntentService worker thread, picked by the intent's
 * action and using its appId and appKey extras. A Xiaomi register reads the regId right away and
 * saves it with XM_PREFIX when it is non-empty. A Meizu register reads the pushId and broadcasts
 * it inside this app, where PushEventReceiver saves it. Turning push on or off maps to Xiaomi's
 * resume and pause calls and to Meizu's switchPush.
 */
package ctrip.android.pushsdkv2.service;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.meizu.cloud.pushsdk.PushManager;
import com.xiaomi.mipush.sdk.MiPushClient;

import ctrip.android.pushsdkv2.PushClient;
import ctrip.android.pushsdkv2.receiver.PushEventReceiver;
import ctrip.android.pushsdkv2.utils.StorageUtil;

/**
 * 在后台线程处理小米、魅族的注册、开启、关闭意图（extra：appId、appKey）。
 * 小米的regId保存为带"XM_"前缀的Token；魅族的pushId以广播交给PushEventReceiver
 */
public class XMIntentService extends IntentService
{
  public XMIntentService()
  {
    super("XMIntentService");
  }

  @Override
  protected void onHandleIntent(Intent intent)
  {
    if (intent == null)
    {
      return;
    }
    String appId = intent.getStringExtra("appId");
    String appKey = intent.getStringExtra("appKey");
    // String.valueOf turns a null action into "null", which matches no case, so the switch does
    // not throw.
    String action = String.valueOf(intent.getAction());
    switch (action)
    {
      case "ctrip.android.view.pushv2.xiaomi.register":
        MiPushClient.registerPush(this, appId, appKey);
        // When getRegId returns empty here, nothing is saved.
        String regId = MiPushClient.getRegId(this);
        if (!TextUtils.isEmpty(regId))
        {
          StorageUtil.savePushToken(this, PushClient.XM_PREFIX + regId, PushClient.XM_PREFIX);
        }
        break;
      case "ctrip.android.view.pushv2.xiaomi.turnon":
        MiPushClient.resumePush(this, null);
        break;
      case "ctrip.android.view.pushv2.xiaomi.turnoff":
        MiPushClient.pausePush(this, null);
        break;
      case "ctrip.android.view.pushv2.meizu.register":
        PushManager.register(this, appId, appKey);
        Intent newToken = new Intent(PushEventReceiver.NEW_TOKEN_ACTION);
        // setPackage limits the broadcast to this app, where PushEventReceiver picks it up.
        newToken.setPackage(getPackageName());
        newToken.putExtra("token", PushManager.getPushId(this));
        sendBroadcast(newToken);
        break;
      case "ctrip.android.view.pushv2.meizu.turnon":
        // switchPush needs the current pushId along with the app credentials; true turns push on,
        // false turns it off.
        PushManager.switchPush(this, appId, appKey, PushManager.getPushId(this), true);
        break;
      case "ctrip.android.view.pushv2.meizu.turnoff":
        PushManager.switchPush(this, appId, appKey, PushManager.getPushId(this), false);
        break;
    }
  }
}
