/*
 * Reports connectivity from the system ConnectivityManager, with one check for a connected Wi-Fi
 * network and one for any active network. Both return false for a null context and keep no state.
 * The Wi-Fi check picks its lookup by API level: below Android M it uses the per-type lookup, and
 * on newer releases it walks every Network instead.
 */
package ctrip.android.pushsdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

public class NetStatusUtil
{

  public static boolean isWifiAvailable(Context context)
  {
    if (context != null)
    {
      ConnectivityManager cm = (ConnectivityManager) context
          .getSystemService(Context.CONNECTIVITY_SERVICE);

      // Below API 23 the network is fetched by its type constant; from 23 on, each Network is
      // queried in turn.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
      {
        NetworkInfo activeNetworkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (activeNetworkInfo != null && activeNetworkInfo.isAvailable() && activeNetworkInfo
            .isConnected())
        {
          return true;
        }
      }
      else
      {
        Network[] networks = cm.getAllNetworks();
        if (networks != null && networks.length > 0)
        {
          NetworkInfo activeNetworkInfo;
          for (int i = 0; i < networks.length; i++)
          {
            // A lookup that throws for one network only skips that network, and the loop goes on
            // to the next one.
            try
            {
              activeNetworkInfo = cm.getNetworkInfo(networks[i]);
              if (activeNetworkInfo != null)
              {
                if (activeNetworkInfo.getType() == (ConnectivityManager.TYPE_WIFI)
                    && activeNetworkInfo.isAvailable()
                    && activeNetworkInfo.isConnected())
                {
                  return true;
                }
              }
            }
            catch (Exception e)
            {
              continue;
            }
          }
        }
      }
    }
    return false;
  }

  public static boolean isNetworkAvailable(Context context)
  {
    if (context != null)
    {
      ConnectivityManager connecttivity = (ConnectivityManager) context
          .getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo info = connecttivity.getActiveNetworkInfo();
      // Unlike the Wi-Fi check, a network that is still connecting counts as available here.
      if (info != null && info.isAvailable()
          && info.isConnectedOrConnecting())
      {
        return true;
      }
    }
    return false;
  }

}
