/*
 * Reads the device's network state from system services, using the context that
 * FoundationContextHolder supplies. It reports whether the active network is connected, a
 * generation label for that network, and the carrier name. Both network queries share one lookup
 * of the active network, so a missing ConnectivityManager reads the same as no network.
 */
package ctrip.foundation.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import ctrip.foundation.FoundationContextHolder;

/**
 * The current network: whether there is one, its kind and the mobile carrier.
 */
public class NetworkStateUtil {

    /**
     * Null when the connectivity service is unavailable or no network is active; callers treat
     * both cases alike.
     */
    private static NetworkInfo activeNetwork() {
        ConnectivityManager manager = (ConnectivityManager) FoundationContextHolder.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean checkNetworkState() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    /**
     * "WIFI", "2G", "3G", "4G", "5G", "Unknown" for another kind, or "None" without a network.
     */
    public static String getNetworkTypeInfo() {
        NetworkInfo info = activeNetwork();
        // Connection is checked before type, so a network that exists but is not yet connected
        // reports "None" rather than WIFI or a generation.
        if (info == null || !info.isConnected()) {
            return "None";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        // Any connected type other than Wi-Fi or mobile, such as Ethernet, ends here; only mobile
        // subtypes are mapped below.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return "Unknown";
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            // Any subtype not listed, including NETWORK_TYPE_UNKNOWN, falls through to "Unknown".
            default:
                return "Unknown";
        }
    }

    public static String getCarrierName() {
        TelephonyManager manager = (TelephonyManager) FoundationContextHolder.getContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        // A missing telephony service and a null operator name both yield the empty string, so
        // callers never receive null.
        return manager == null ? "" : StringUtil.getUnNullString(manager.getNetworkOperatorName());
    }
}
