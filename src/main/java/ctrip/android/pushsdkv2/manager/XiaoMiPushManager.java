/*
 * Passes every action to XMIntentService. The register intent carries the app id and key read once
 * from manifest metadata, while the turn-on and turn-off intents send only their action. The token
 * lookup goes straight to MiPushClient.
 */
package ctrip.android.pushsdkv2.manager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.mipush.sdk.MiPushClient;

import ctrip.android.pushsdkv2.service.XMIntentService;

/**
 * 小米推送的管理类
 * 构造函数会初始化AppId和AppKey
 * RegisterPush会发送注册意图到XMIntentService
 * TurnOnPush会发送开启意图到XMIntentService
 * TurnOffPush会发送关闭意图到XMIntentService
 */
public class XiaoMiPushManager extends BasePushManager {

  private String appId;
  private String appKey;

  private final static String TAG = "XiaoMiPushManager";

  /**
   * 小米推送的构造函数
   * @param context Context
   */
  public XiaoMiPushManager(Context context) {
    try {
      ApplicationInfo appInfo = context.getPackageManager()
          .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
      // The keys are XIAOMI_APP_ID and XIAOMI_APP_KEY, but the prefix removed is "XM_", so
      // "XM_2882" becomes "2882". A missing value is logged and leaves the unassigned fields null.
      appId = appInfo.metaData.getString("XIAOMI_APP_ID").replace("XM_", "");
      appKey = appInfo.metaData.getString("XIAOMI_APP_KEY").replace("XM_", "");
    }catch (Exception e)
    {
      Log.e("XiaoMiPushManager",e.toString());
    }
  }

  @Override
  public void registerPush(Context context) {
    // Unless both values were read, no service intent is sent at all.
    if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)){
      Log.e(TAG,"XM AppId or AppKey is null");
      return;
    }
    Intent registerIntent = new Intent(context, XMIntentService.class);
    registerIntent.putExtra("appId", appId);
    registerIntent.putExtra("appKey", appKey);
    registerIntent.setAction("ctrip.android.view.pushv2.xiaomi.register");
    context.startService(registerIntent);
  }

  @Override
  public String getPushToken(Context context) {
    // Returns the registration id from MiPushClient directly, without going through the service.
    return MiPushClient.getRegId(context);
  }

  @Override
  public void turnOnPush(Context context) {
    // Unlike the register intent, no id or key is attached here.
    Intent turnOnIntent = new Intent(context, XMIntentService.class);
    turnOnIntent.setAction("ctrip.android.view.pushv2.xiaomi.turnon");
    context.startService(turnOnIntent);
  }

  @Override
  public void turnOffPush(Context context) {
    Intent turnOffIntent = new Intent(context, XMIntentService.class);
    turnOffIntent.setAction("ctrip.android.view.pushv2.xiaomi.turnoff");
    context.startService(turnOffIntent);
  }
}
