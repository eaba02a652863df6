/*
 * Connects a HuaweiApiClient with the push API and requests a token once the connection is up.
 * Tokens are never returned synchronously: the request result goes to HWResultCallback. Turning
 * push on or off has no effect in this manager.
 */
package ctrip.android.pushsdkv2.manager;

import android.content.Context;
import android.util.Log;

import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.push.HuaweiPush;

/**
 * 华为推送的管理类，连接成功后获取Push Token
 */
public class HWPushManager extends BasePushManager implements
    HuaweiApiClient.ConnectionCallbacks, HuaweiApiClient.OnConnectionFailedListener
{

  /**
   * Built in the constructor, with this object registered as both the connection listener and the
   * failure listener.
   */
  private HuaweiApiClient hwApiClient;

  private final static String TAG = "HWPushManager";

  /**
   * 构造函数，初始化HuaweiApiClient
   *
   * @param context Context
   */
  public HWPushManager(Context context)
  {
    hwApiClient = new HuaweiApiClient.Builder(context)
        .addApi(HuaweiPush.PUSH_API)
        .addConnectionCallbacks(this)
        .addOnConnectionFailedListener(this).build();
  }

  /**
   * 连接华为推送服务
   *
   * @param context Context
   */
  @Override
  public void registerPush(Context context)
  {
    if (hwApiClient != null)
    {
      hwApiClient.connect();
    }
  }

  @Override
  public String getPushToken(Context context)
  {
    // Only starts the asynchronous token request; the value returned is always an empty string.
    getToken();
    return "";
  }

  @Override
  public void turnOnPush(Context context)
  {

  }

  @Override
  public void turnOffPush(Context context)
  {

  }

  @Override
  public void onConnected()
  {
    getToken();
  }

  @Override
  public void onConnectionSuspended(int i)
  {

  }

  @Override public void onConnectionFailed(ConnectionResult connectionResult)
  {
    if (connectionResult != null){
      Log.e(TAG, "onConnectionFailed---errorCode=" + connectionResult.getErrorCode());
    }
  }

  private void getToken()
  {
    // A request made before the client connects is dropped; onConnected calls this again once the
    // connection succeeds.
    if (hwApiClient != null && hwApiClient.isConnected())
    {
      HuaweiPush.HuaweiPushApi.getToken(hwApiClient).setResultCallback(new HWResultCallback());
    }
  }
}
