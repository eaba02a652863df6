/*
 * Holds one process-wide text string in a mutable static field that starts empty.
 */
package ctrip.business.share.wxapi;

public class WXShareTextHolder {
	public static String text = "";
}
