/*
 * Entry point of the push SDK, used through the single Instance. init picks a vendor manager from
 * PushManagerFactory and starts its registration. openPush and closePush forward to that manager,
 * but do nothing until init has run on a device the factory supports. setPushListener reads tokens
 * saved by StorageUtil and hands any it finds straight to the listener; while a token is missing,
 * it also registers a receiver so later token broadcasts reach the listener. init must come first,
 * because setPushListener does nothing while no context is stored.
 */
package ctrip.android.pushsdkv2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import ctrip.android.pushsdkv2.manager.BasePushManager;
import ctrip.android.pushsdkv2.manager.PushManagerFactory;
import ctrip.android.pushsdkv2.utils.StorageUtil;

public class PushClient
{


  public static PushClient Instance = new PushClient();
  /**
   * Set by init even when no manager was found; openPush and closePush need both flags true.
   */
  private boolean isInit = false;
  private boolean isSupportDevice = false;

  private PushListener pushListener;

  private BasePushManager pushManager;

  private Context _context;

  private PushActionReceiver pushActionReceiver;

  public static final String PUSH_TOKEN_ACTION = "ctrip.android.view.pushsdkv2.TOKEN";
  public static final String PUSH_PARAM_KEY = "push_payload_key";

  // 类型
  public static final String BRAND_TYPE = "Brand";
  public static final String GOOGLE_TYPE = "Google";

  public static final String VI_PREFIX = "VI_";
  public static final String HW_PREFIX = "HW_";
  public static final String GL_PREFIX = "GL_";
  public static final String XM_PREFIX = "XM_";
  public static final String OP_PREFIX = "OP_";
  public static final String MZ_PREFIX = "MZ_";


  /**
   * 单例模式，请使用Instance实例
   */
  private PushClient()
  {

  }


  /**
   * 初始化推送SDK
   *
   * @param context Context
   */
  public void init(Context context)
  {
    if (context == null)
    {
      throw new NullPointerException("context == null");
    }
    // A new context drops the old receiver reference, so setPushListener registers a fresh
    // receiver on that context.
    if (_context != context) {
      pushActionReceiver = null;
    }
    _context = context;
    pushManager = PushManagerFactory.createPushManager(context);
    // A null manager from the factory marks the device as unsupported, and registration is
    // skipped.
    isSupportDevice = (pushManager != null);
    if (isSupportDevice)
    {
      pushManager.registerPush(context);
    }

    isInit = true;
  }

  /**
   * 打开推送
   *
   * @param context Context
   */
  public void openPush(Context context)
  {
    if (isInit && isSupportDevice)
    {
      pushManager.turnOnPush(context);
    }
  }

  /**
   * 关闭推送
   *
   * @param context Context
   */
  public void closePush(Context context)
  {
    if (isInit && isSupportDevice)
    {
      pushManager.turnOffPush(context);
    }
  }

  /**
   * 设置消息监听，通过广播的形式实现监听。
   * 如果当前已经获得了token，就会直接调用onToken方法通知调用者
   *
   * @param pushListener 消息监听
   */
  public void setPushListener(PushListener pushListener)
  {
    if (_context != null) {
      // The listener is kept and the receiver registered when either the vendor token or the
      // Google token is still missing; with both stored, neither happens.
      if (TextUtils.isEmpty(
          StorageUtil.getPushToken(_context))
          || (TextUtils.isEmpty(
          StorageUtil.getGooglePushToken(_context)))) {
        this.pushListener = pushListener;
        if (pushActionReceiver == null) {
          IntentFilter pushActionFilter = new IntentFilter();
          pushActionFilter.addAction(PUSH_TOKEN_ACTION);
          pushActionReceiver = new PushActionReceiver();
          // Only senders holding the app's signature permission (see the manifest) reach it.
          _context.registerReceiver(
              pushActionReceiver,
              pushActionFilter, _context.getPackageName() + ".permission.PUSH_TOKEN", null);
        }
      }
      // Stored tokens go to the listener passed in here, not to the field, so they are delivered
      // even when the field was not set above.
      if (!TextUtils.isEmpty(
          StorageUtil.getPushToken(_context))) {
        pushListener.onToken(
            StorageUtil.getPushToken(_context));
      }
      if (!TextUtils.isEmpty(
          StorageUtil.getGooglePushToken(_context))) {
        pushListener.onGoogleToken(
            StorageUtil.getGooglePushToken(_context));
      }
    }
  }


  public class PushActionReceiver extends BroadcastReceiver
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      // Broadcasts that arrive before any listener has been kept are ignored.
      if (PUSH_TOKEN_ACTION.equals(intent.getAction()) && pushListener != null)
      {
        // Only a type extra equal to GOOGLE_TYPE goes to onGoogleToken; any other value, or no
        // type at all, goes to onToken.
        if (GOOGLE_TYPE.equals(intent.getStringExtra("type"))){
          pushListener.onGoogleToken(intent.getStringExtra("token"));
        }else {
          pushListener.onToken(intent.getStringExtra("token"));
        }
      }
    }
  }

  public interface PushListener
  {
    void onToken(String pushToken);

    void onGoogleToken(String token);
  }


}
