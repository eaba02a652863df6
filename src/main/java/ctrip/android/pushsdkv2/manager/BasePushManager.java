/*
 * Abstract contract for a vendor push manager: register with the vendor, read its token, and
 * switch push on or off.
 */
package ctrip.android.pushsdkv2.manager;

import android.content.Context;

/**
 * 厂商Push管理类的基类，由PushManagerFactory按设备实例化
 */
public abstract class BasePushManager
{
  public abstract void registerPush(Context context);

  public abstract String getPushToken(Context context);

  public abstract void turnOnPush(Context context);

  public abstract void turnOffPush(Context context);
}
