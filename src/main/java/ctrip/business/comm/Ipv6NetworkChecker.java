/*
 * Decides whether the IPv6 address from the SOTP switch provider may be used. The address is
 * returned only when one is configured and the active Wi-Fi or mobile network has a non-loopback,
 * non-link-local IPv6 address on a matching interface. Wi-Fi matches names starting with wlan,
 * mobile matches names starting with rmnet. The first positive check is remembered in ipV6Enabled.
 */
package ctrip.business.comm;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import ctrip.foundation.FoundationContextHolder;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * IPv6接入检查
 */
public class Ipv6NetworkChecker {

	/**
	 * Once true, nothing here resets it, so getAvailableIpV6 returns the configured address from
	 * then on without checking the interfaces again.
	 */
	public static boolean ipV6Enabled = false;

	/**
	 * Returns null when no address is configured, no network is connected, the network is neither
	 * Wi-Fi nor mobile, no suitable interface address exists, or an exception occurs.
	 */
	public static String getAvailableIpV6() {
		if (ipV6Enabled) {//已经通过本机检查
			return CommConfig.getInstance().getSOTPSwitchProvider().ipV6FromConfig();//不检查后续状态了
		}
		try {
			// 从缓存中获取IP V6地址
			String ipv6 = CommConfig.getInstance().getSOTPSwitchProvider().ipV6FromConfig();
			if (TextUtils.isEmpty(ipv6)) {// 从Meta匹配IPV6后,才会检测
				return null;
			}

			// 检查当前网络链接是否有IPV6.
			boolean hasIpv6 = false;

			ConnectivityManager cm = (ConnectivityManager) FoundationContextHolder.getContext()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info != null && info.isConnected()) {
				// 检查当前网络为WIFI或移动网络时是否可以获取到IPV6地址.
				if (info.getType() == ConnectivityManager.TYPE_WIFI) {
					hasIpv6 = hasIpV6OnNetwork(ConnectivityManager.TYPE_WIFI);
				} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
					// hasIpV6OnNetwork uses its own code 2 for mobile rather than the framework's
					// TYPE_MOBILE value; Wi-Fi is passed as TYPE_WIFI.
					hasIpv6 = hasIpV6OnNetwork(2);// 2 表示移动网络
				}
			}

			if (hasIpv6) {// 本机支持Ipv6时,才输出Ipv6
				ipV6Enabled = true;
				return ipv6;
			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * @param networkType 1 为WIFI(检查wlan网卡), 2 为移动网络(检查rmnet网卡)
	 */
	public static boolean hasIpV6OnNetwork(int networkType) {
		// For a networkType other than Wi-Fi or 2, no interface is skipped by name. A
		// SocketException is printed and the method returns false.
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
				NetworkInterface intf = en.nextElement();
				if (intf == null || intf.getName() == null) {
					continue;
				}
				String code = intf.getName();
				boolean skip = false;
				if (networkType == ConnectivityManager.TYPE_WIFI && !code.startsWith("wlan")) {
					skip = true;
				}
				if (networkType == 2 && !code.startsWith("rmnet")) {
					skip = true;
				}
				if (skip) {
					continue;
				}
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
					InetAddress address = enumIpAddr.nextElement();
					if (address != null && !address.isLoopbackAddress() && address instanceof Inet6Address) {
						// InetAddress.toString gives "hostname/literal"; with no host name the
						// text starts with "/", so this skips fe80 link-local addresses.
						if (address.toString().startsWith("/fe80")) {
							continue;
						} else {
							return true;
						}
					}
				}
			}
		} catch (SocketException ex) {
			ex.printStackTrace();
		}
		return false;
	}

}
