package ctrip.foundation;

/**
 * Supplies the live user and device values that the foundation library reads on each call.
 * The app hands one in through FoundationLibConfig.init.
 */
public interface BaseInfoProvider {

    String getUserId();

    String getUserSAuth();

    String getUserAuth();

    String getLocale();

    String getDeviceId();

    String getClientID();

    String getPushToken();

    String getFcmPushToken();
}
