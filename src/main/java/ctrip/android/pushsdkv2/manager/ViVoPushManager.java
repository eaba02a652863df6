/*
 * Wraps the SDK's PushClient singleton. The constructor initializes it, and registerPush turns
 * push on, saving the registration id once the SDK reports state 0. turnOnPush and turnOffPush do
 * nothing.
 */
package ctrip.android.pushsdkv2.manager;

import android.content.Context;
import android.util.Log;

import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;

import ctrip.android.pushsdkv2.utils.StorageUtil;

/**
 * Vivo推送的管理类
 * 构造函数会初始化Vivo PushClient
 * RegisterPush会调用Vivo的turnOnPush
 */
public class ViVoPushManager extends BasePushManager {

  private final static String TAG = "ViVoPushManager";
  public ViVoPushManager(Context context){
    PushClient.getInstance(context).initialize();
  }

  @Override
  public void registerPush(final Context context) {
    try {
      // Any Throwable from the SDK is swallowed, so a failed registration leaves no log entry.
      PushClient.getInstance(context).turnOnPush(new IPushActionListener() {
        @Override
        public void onStateChanged(int i) {
          Log.e(TAG,"state:"+String.valueOf(i));
          if (i == 0) {
            // The SDK's PushClient is the one imported, so this package's PushClient is named in
            // full. An id "123" is stored as "VI_123".
            StorageUtil.savePushToken(context, ctrip.android.pushsdkv2.PushClient.VI_PREFIX + getPushToken(context), ctrip.android.pushsdkv2.PushClient.VI_PREFIX);
          }
        }
      });
    }catch (Throwable e){
    }

  }

  @Override
  public String getPushToken(Context context) {
    return PushClient.getInstance(context).getRegId();
  }

  @Override
  public void turnOnPush(Context context) {

  }

  @Override
  public void turnOffPush(Context context) {

  }
}
