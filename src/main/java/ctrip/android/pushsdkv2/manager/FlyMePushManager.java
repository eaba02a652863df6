/*
 * Drives FlyMe push through XMIntentService rather than calling the SDK, except for the token
 * lookup, which asks PushManager directly. The app id and key are read once in the constructor and
 * travel as extras on each of the three service intents.
 */
package ctrip.android.pushsdkv2.manager;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.meizu.cloud.pushsdk.PushManager;

import ctrip.android.pushsdkv2.receiver.PushEventReceiver;
import ctrip.android.pushsdkv2.service.XMIntentService;
import ctrip.android.pushsdkv2.utils.StorageUtil;

/**
 * FlyMe推送的管理类
 * 构造函数会初始化AppId和AppKey
 * RegisterPush会发送注册意图到XMIntentService
 * TurnOnPush会发送开启意图到XMIntentService
 * TurnOffPush会发送关闭意图到XMIntentService
 */
public class FlyMePushManager extends BasePushManager
{
  private String appId;
  private String appKey;

  private final static String TAG = "FlyMePushManager";

  /**
   * FlyMe推送的构造函数
   * @param context Context
   */
  public FlyMePushManager(Context context)
  {
    try
    {
      ApplicationInfo appInfo = context.getPackageManager()
          .getApplicationInfo(context.getPackageName(),
              PackageManager.GET_META_DATA);
      // Every "MZ_" is removed from the stored value, so metadata "MZ_12345" yields "12345". A
      // missing metadata bundle or key throws here; the exception is only logged, and any field
      // not yet assigned stays null.
      appId = appInfo.metaData.getString("MZ_APP_ID").replace("MZ_", "");
      appKey = appInfo.metaData.getString("MZ_APP_KEY").replace("MZ_", "");
    }
    catch (Exception e)
    {
      Log.e("FlyMePushManager",e.toString());
    }
  }

  @Override
  public void registerPush(Context context)
  {
    // The new-token receiver is registered only while no token is stored, and each such call adds
    // another PushEventReceiver.
    if (TextUtils.isEmpty(StorageUtil.getPushToken(context)))
    {
      IntentFilter newTokenFilter = new IntentFilter();
      newTokenFilter.addAction("ctrip.android.view.pushv2.flyme.newtoken");
      context.registerReceiver(new PushEventReceiver(), newTokenFilter);
    }
    // The register intent is sent whether or not a token already exists.
    Intent registerIntent = new Intent(context, XMIntentService.class);
    registerIntent.setAction("ctrip.android.view.pushv2.meizu.register");
    registerIntent.putExtra("appId", appId);
    registerIntent.putExtra("appKey", appKey);
    context.startService(registerIntent);
  }

  @Override
  public String getPushToken(Context context)
  {
    // Returns the SDK's push id directly, without going through the service.
    return PushManager.getPushId(context);
  }

  @Override
  public void turnOnPush(Context context)
  {
    Intent turnOnIntent = new Intent(context, XMIntentService.class);
    turnOnIntent.setAction("ctrip.android.view.pushv2.meizu.turnon");
    turnOnIntent.putExtra("appId", appId);
    turnOnIntent.putExtra("appKey", appKey);
    context.startService(turnOnIntent);
  }

  @Override
  public void turnOffPush(Context context)
  {
    Intent turnOffIntent = new Intent(context, XMIntentService.class);
    turnOffIntent.setAction("ctrip.android.view.pushv2.meizu.turnoff");
    turnOffIntent.putExtra("appId", appId);
    turnOffIntent.putExtra("appKey", appKey);
    context.startService(turnOffIntent);
  }
}
