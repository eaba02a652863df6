/*
 * Chooses one vendor manager by testing the device with DeviceUtil in a fixed order. The first
 * match wins, so a device that several checks would match gets the earliest one.
 */
package ctrip.android.pushsdkv2.manager;

import android.content.Context;

import ctrip.android.pushsdkv2.utils.DeviceUtil;

/**
 * Push管理类的工厂，用来实例化不同厂商Push管理类的工厂方法
 */
public class PushManagerFactory {

  /**
   * 构造不同厂商的第三方Push管理类
   *
   * @param context Context
   * @return 基类，具体的Push厂商
   */
  public static BasePushManager createPushManager(Context context) {
    if (DeviceUtil.isHWDevice(context)) {
      return new HWPushManager(context);
    } else if (DeviceUtil.isXMDevice(context)) {
      return new XiaoMiPushManager(context);
    } else if (DeviceUtil.isMZDevice(context)) {
      return new FlyMePushManager(context);
    } else if (DeviceUtil.isOppoDevice(context)) {
      return new OppoPushManager(context);
    } else if (DeviceUtil.isViVoDevice(context)) {
      return new ViVoPushManager(context);
    }
    // When no check matches, the result is null, which PushClient treats as an unsupported device.
    return null;
  }
}
