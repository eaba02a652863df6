/*
 * The key, the secret and the registration callback are all built in the constructor. registerPush
 * refuses to call the SDK unless both strings were read. A successful registration is saved
 * through StorageUtil, and SDK exceptions in each call are logged rather than thrown.
 */
package ctrip.android.pushsdkv2.manager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.coloros.mcssdk.PushManager;
import com.coloros.mcssdk.callback.PushAdapter;
import com.coloros.mcssdk.callback.PushCallback;

import ctrip.android.pushsdkv2.PushClient;
import ctrip.android.pushsdkv2.utils.StorageUtil;

/**
 * OPPO推送的管理类
 * 构造函数会初始化AppKey和AppSecret
 * RegisterPush会触发OPPO SDK的Register函数
 * TurnOnPush触发OPPO SDK的resumePush函数
 * TurnOffPush触发OPPO SDK的pausePush函数
 */
public class OppoPushManager extends BasePushManager {

  private String appKey;
  private String appSecret;
  private PushCallback pushCallback;

  private final static String TAG = "OppoPushManager";

  /**
   * OPPO 推送的构造函数
   * @param context Context
   */
  public OppoPushManager(final Context context) {
    try {
      ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
          PackageManager.GET_META_DATA);
      // Every "OPPO_" is removed from the value, so "OPPO_abc" becomes "abc". A missing value
      // throws, and the exception is logged, leaving the later fields unset.
      appKey = appInfo.metaData.getString("OPPO_APP_KEY").replace("OPPO_", "");
      appSecret = appInfo.metaData.getString("OPPO_APP_SECRET").replace("OPPO_", "");
      // The callback is created only after both strings are read, so any manager that passes the
      // check in registerPush has a callback.
      pushCallback = new PushAdapter() {

        @Override
        public void onRegister(int code, String s) {
          // Code 0 is the success case. The id s is stored as OP_PREFIX plus s, so "xyz" is saved
          // as "OP_xyz", with OP_PREFIX as the third argument.
          if (code == 0) {
            Log.e(TAG, s);
            StorageUtil.savePushToken(context, PushClient.OP_PREFIX + s, PushClient.OP_PREFIX);
          }
        }
      };
    }
    catch (Exception e)
    {
      Log.e("OppoPushManager",e.toString());
    }
  }

  @Override
  public void registerPush(Context context) {
    try
    {
      if (TextUtils.isEmpty(appSecret) || TextUtils.isEmpty(appKey))
      {
        Log.e(TAG, "OPPO AppSecret or AppKey is null");
        return;
      }
      Log.e(TAG, "registerPush");
      PushManager.getInstance().register(context, appKey, appSecret, pushCallback);
    }catch (Exception e)
    {
      Log.e(TAG,e.toString());
    }
  }

  @Override
  public String getPushToken(Context context) {
    // Asks the SDK for the registration but always returns an empty string; the stored token comes
    // only from onRegister.
    PushManager.getInstance().getRegister();
    return "";
  }

  @Override
  public void turnOnPush(Context context) {
    try
    {
      PushManager.getInstance().resumePush();
    }catch (Exception e)
    {
      Log.e(TAG,e.toString());
    }
  }

  @Override
  public void turnOffPush(Context context) {
    try
    {
      PushManager.getInstance().pausePush();
    }catch (Exception e)
    {
      Log.e(TAG,e.toString());
    }
  }
}
